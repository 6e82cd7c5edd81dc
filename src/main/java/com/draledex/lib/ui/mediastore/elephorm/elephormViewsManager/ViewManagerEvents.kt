/*
 * Defines callbacks that bracket each structural step in before/after pairs: resizing, adding to a
 * view group, binding data, updating and removing. Each call receives the outer container, the
 * screen's view group and its ElephormView. Resize calls also get the new size type. Click and
 * back notifications carry only what is at hand, so several parameters are nullable.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager

import android.view.ViewGroup
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView

interface ViewManagerEvents {
    fun onBeforeResizingView(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>,
        sizeType: ElephormHelper.SizeViewType
    )
    fun onAfterViewResized(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>,
        sizeType: ElephormHelper.SizeViewType
    )

    fun onBeforeAddingViewToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onAfterViewAddedToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)

    fun onBeforeBindingDataToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onAfterDataBindToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)

    fun onBeforeToUpdateView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)
    fun onAfterViewUpdated(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>)

    /**
     * The view may be null here, so handlers must cope with removing a view group that holds no
     * ElephormView.
     */
    fun onBeforeRemovingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?)
    fun onAfterViewRemoved(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?)


    /**
     * The view group and view may both be null, so handlers must not assume a category screen
     * exists when this fires.
     */
    fun onCategoryClicked(container: ViewGroup, viewGroup: ViewGroup?, elephormView: ElephormView<*>?)
    fun onSubCategoryClicked(container: ViewGroup, viewGroupChild: ViewGroup?, viewChild: ElephormView<*>?)
    fun onCoursesClicked(container: ViewGroup)

    fun onBackClicked(mContainer: ViewGroup)
}
