/*
 * Maps each ElephormHelper.ViewType to a new fragment for that screen, created without arguments;
 * an unmatched type makes get throw a RuntimeException. ElephormViewProvider calls it only when no
 * fragment is registered under the type's tag.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import androidx.fragment.app.Fragment

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper

class ElephormFragmentFactory {

    companion object {

        fun get(viewType: ElephormHelper.ViewType): Fragment = when (viewType) {
            ElephormHelper.ViewType.CATEGORY -> CategoryFragmentElephorm()
            ElephormHelper.ViewType.SUB_CATEGORY -> SubCategoryFragmentElephorm()
            ElephormHelper.ViewType.COURSES -> CoursesFragmentElephorm()
            else -> throw RuntimeException("ElephormFragmentFactory - get(): Unknown viewType -> " + viewType)
        }
    }
}
