/*
 * Turns the raw touch stream of a view into four directional swipe callbacks. onTouch forwards
 * each MotionEvent to a GestureDetector, whose inner listener sorts a fling by its dominant axis
 * and by distance and velocity thresholds. It then calls one of the open no-op hooks, which
 * subclasses override.
 */
package com.draledex.lib.ui.mediastore.elephorm.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that detects fling gestures and dispatches them
 * to onSwipeRight, onSwipeLeft, onSwipeTop or onSwipeBottom.
 */

open class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {

    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true claims the down event; if onTouch returned false for it, the view would
         * get no further events for that gesture and no fling would ever be detected.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // The larger displacement picks the axis, and a tie goes vertical; for example, dx
                // = 150 and dy = 40 is horizontal, and with |velocityX| = 500 it becomes
                // onSwipeRight.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Both the distance (pixels) and the velocity (pixels per second) must exceed
                    // 100, so short or slow drags are ignored.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }

            } catch (exception: Exception) {
                exception.printStackTrace()
            }

            // True only when a swipe hook was called, which tells the detector the fling was
            // consumed.
            return result
        }
    }

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}

    companion object {

        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
