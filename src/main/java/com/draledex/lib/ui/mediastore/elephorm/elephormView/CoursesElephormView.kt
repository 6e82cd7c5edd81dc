/*
 * Declares the courses screen contract: it is bound with a title and an id, and reports each click
 * with the item's mEan13 value and its position.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

interface CoursesElephormView : ElephormView<CoursesElephormView.Listener> {

    interface Listener : ElephormView.Listener {

        fun onCourseClicked(mEan13: String, position: Int)
    }

    fun bindData(title: String, id: String)
}
