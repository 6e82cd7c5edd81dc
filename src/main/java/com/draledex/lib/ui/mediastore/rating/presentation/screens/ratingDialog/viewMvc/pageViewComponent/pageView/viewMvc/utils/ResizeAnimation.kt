/*
 * Moves a view's layout width and height in a straight line, from the values read at construction
 * to the targets, and asks for a new layout on each frame.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Resizes a view from its current size to the target size, in pixels.
 */
class ResizeAnimation(
    private val mView: View,
    private val mTargetWidth: Int,
    private val mTargetHeight: Int
) : Animation() {

    /**
     * Read once when the animation is built, so the view must already have layout params by then.
     * Later changes are not picked up as the start.
     */
    private val mStartWidth = mView.layoutParams.width
    private val mStartHeight = mView.layoutParams.height

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // For example, start 100, target 300 and interpolatedTime 0.5 give 100 + 200 * 0.5 = 200
        // px.
        mView.layoutParams.width = (mStartWidth + (mTargetWidth - mStartWidth) * interpolatedTime).toInt()
        mView.layoutParams.height = (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime).toInt()
        mView.requestLayout()
    }

    override fun willChangeBounds(): Boolean = true
}
