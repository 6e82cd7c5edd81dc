/*
 * Fragment for the category list. It keeps a list of ElephormCategory, turns their titles into
 * strings for CategoryElephormViewMvc, and forwards clicks and right swipes to the screen
 * listener. The list comes from a fragment argument read in onCreate or from bindData, which
 * replaces it and rebinds.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CategoryElephormView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.CategoryElephormViewMvc

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CategoryFragmentElephorm : BaseElephormFragment<CategoryElephormViewMvc, CategoryElephormView.Listener, CategoryElephormViewMvc.Listener>()
    , CategoryElephormView {

    companion object {
        private const val LIST_CATEGORY =  "list_category"

        fun newInstance(categoryList: List<ElephormCategory>) = CategoryFragmentElephorm()
            .apply {
                arguments = Bundle().apply {
                    // The cast needs the passed list to be an ArrayList at runtime; any other List
                    // type throws ClassCastException here.
                    putParcelableArrayList(LIST_CATEGORY, categoryList as ArrayList<ElephormCategory>)
                }
            }
    }

    private val mCategoryList = arrayListOf<ElephormCategory>()

    override var mViewMvcListener: CategoryElephormViewMvc.Listener = object : CategoryElephormViewMvc.Listener {

        override fun onItemClicked(position: Int) {
            mListener?.onCategoryClicked(position)
        }

        override fun onUserSwipeRight() {
            mListener?.onUserSwipedBack()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragments built without arguments, as ElephormFragmentFactory builds them, start with an
        // empty list. When arguments are present, they must contain the list key, or the !!
        // throws.
        arguments?.let {
           mCategoryList.addAll(it.getParcelableArrayList<ElephormCategory>(LIST_CATEGORY)!!.toList())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mViewMvc = CategoryElephormViewMvc(inflater, container)

        return mViewMvc?.getRootView()
    }

    override fun bindDataToViewMvc() {
        // The list is copied on the UI thread, so the background loop does not read mCategoryList
        // while bindData or reset changes it.
        val categorySnapshot = ArrayList(mCategoryList)
        doAsync {
            val categoryList = arrayListOf<String>()
            categorySnapshot.forEach {
                categoryList.add(it.mTitle)
            }
            uiThread {
               // An empty title list is not bound, so the view MVC keeps whatever it showed
               // before.
               if(categoryList.isNotEmpty()) mViewMvc?.bindData(categoryList)
            }
        }
    }

    override fun bindData(mListCategory: List<ElephormCategory>) {
        mCategoryList.clear()
        mCategoryList.addAll(mListCategory)
        bindDataToViewMvc()
    }

    override fun getItemPositionById(itemId: String): Int {
        return mCategoryList.indexOfFirst {
            it.mId == itemId
        }
    }

    /**
     * Also drops the list and the listener, so setListener must be called again before clicks or
     * swipes reach a caller.
     */
    override fun reset() {
        super.reset()
        mCategoryList.clear()
        mListener = null
    }
}
