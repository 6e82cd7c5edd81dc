/*
 * Hands out one Elephorm view per view type, each backed by a fragment that the given
 * FragmentManager holds under a fixed tag. buildView maps the type to a tag and reuses any
 * fragment already registered under it. Otherwise it creates one through ElephormFragmentFactory
 * and adds it synchronously.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments.ElephormFragmentFactory

class ElephormViewProvider(private val mFragmentManager: FragmentManager) {

    fun <ElephormViewType : ElephormView<*>> buildView(viewType: ElephormHelper.ViewType): ElephormViewType {
        val view: ElephormViewType

        val fragmentTag = getFragmentTagByViewType(viewType)

        // Reusing the fragment keeps one per tag, including one that the FragmentManager restored
        // itself. The unchecked cast needs the caller's type argument to match viewType, for
        // example CATEGORY with CategoryElephormView.
        if (mFragmentManager.findFragmentByTag(fragmentTag) != null) {
            @Suppress("UNCHECKED_CAST")
            view = mFragmentManager.findFragmentByTag(fragmentTag) as ElephormViewType
        } else {
            @Suppress("UNCHECKED_CAST")
            view = ElephormFragmentFactory.get(viewType) as ElephormViewType

            mFragmentManager
                .beginTransaction()
                .add(view as Fragment, fragmentTag)
                .commit()

            // Runs the commit now, so the fragment is attached before it is returned. A second
            // call then finds it by tag instead of adding a duplicate.
            mFragmentManager.executePendingTransactions()
        }


        return view
    }

    private fun getFragmentTagByViewType(viewType: ElephormHelper.ViewType): String {

        return when (viewType) {
            ElephormHelper.ViewType.CATEGORY -> FRAG_TAG_CATEGORY
            ElephormHelper.ViewType.SUB_CATEGORY -> FRAG_TAG_SUB_CATEGORY
            ElephormHelper.ViewType.COURSES -> FRAG_TAG_COURSES
        }
    }

    companion object {
        private const val FRAG_TAG_CATEGORY = "FRAG_CATEGORY"
        private const val FRAG_TAG_SUB_CATEGORY = "FRAG_SUB_CATEGORY"
        private const val FRAG_TAG_COURSES = "FRAG_COURSES"
    }
}
