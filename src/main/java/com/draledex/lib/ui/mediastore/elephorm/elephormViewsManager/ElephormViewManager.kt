/*
 * Declares the contract for a drill-down browser of categories, sub-categories and courses.
 * Callers bind each level with its data, forward back presses and lifecycle calls, and register
 * two listeners. Listener receives title changes and user actions, and ViewManagerEvents receives
 * structural view events.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import com.draledex.lib.data.services.elephorm.ElephormCategory

interface ElephormViewManager {
    fun setRemovingViewDelay(durationInMillis: Long)
    fun bindCategoryView(title: String, categoryList: List<ElephormCategory>)
    fun bindSubCategoryView(categoryName: String, categoryId: String, subCategoryList: List<ElephormCategory>)
    fun bindCoursesView(subcategoryName: String, subcategoryId: String)

    fun onBackClicked(): Boolean
    fun onResume()
    fun onStart()
    fun onStop()

    fun setListener(listener: Listener?)
    fun setEventsListener(listener: ViewManagerEvents?)

    /**
     * Carries user actions as positions or ids, plus title updates, so a caller can react without
     * touching the views themselves.
     */
    interface Listener {
        fun onViewTitleChanged(title: String, subtitle: String)
        fun onCourseClicked(id: String)
        fun onCategoryClicked(position: Int)
        fun onSubCategoryClicked(position: Int)
        fun onCategoryUnselected()
        fun onSubCategoryUnselected()
        fun onSwipedBack()
    }
}
