/*
 * Gives empty bodies to the ViewManagerEvents callbacks it overrides, so a concrete animator
 * overrides only the hooks it needs and inherits no-ops for the rest. Most hooks come in
 * before/after pairs around binding data, adding, removing, resizing and updating an ElephormView
 * inside a container and view group, plus click and back callbacks. The one abstract member left
 * is REMOVING_VIEW_DELAY, which every concrete subclass must define.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator

import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.ViewManagerEvents

abstract class ViewManagerAnimator : ViewManagerEvents {

    /**
     * Abstract, so each concrete subclass has to supply a value; nothing in this class reads it.
     */
    abstract val REMOVING_VIEW_DELAY: Long

    override fun onAfterDataBindToView(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>
    ) {
    }

    override fun onAfterViewAddedToViewGroup(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>
    ) {
    }

    /**
     * Unlike the add, bind, resize and update hooks, both remove hooks receive a nullable view, so
     * overrides must handle null.
     */
    override fun onAfterViewRemoved(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>?
    ) {
    }

    override fun onAfterViewResized(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>,
        sizeType: ElephormHelper.SizeViewType
    ) {
    }

    override fun onAfterViewUpdated(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>
    ) {
    }

    override fun onBackClicked(mContainer: ViewGroup) {
    }

    override fun onBeforeAddingViewToViewGroup(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>
    ) {
    }

    override fun onBeforeBindingDataToView(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>
    ) {
    }

    override fun onBeforeRemovingView(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>?
    ) {
    }

    /**
     * sizeType tells the resize hooks which ElephormHelper.SizeViewType the view is moving to or
     * has reached.
     */
    override fun onBeforeResizingView(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>,
        sizeType: ElephormHelper.SizeViewType
    ) {
    }

    override fun onBeforeToUpdateView(
        container: ViewGroup,
        viewGroup: ViewGroup,
        view: ElephormView<*>
    ) {
    }

    /**
     * Here the view group and view are both nullable, as in onSubCategoryClicked, while only the
     * container is guaranteed.
     */
    override fun onCategoryClicked(
        container: ViewGroup,
        viewGroup: ViewGroup?,
        elephormView: ElephormView<*>?
    ) {
    }

    override fun onCoursesClicked(container: ViewGroup) {
    }

    override fun onSubCategoryClicked(
        container: ViewGroup,
        viewGroupChild: ViewGroup?,
        viewChild: ElephormView<*>?
    ) {
    }
}
