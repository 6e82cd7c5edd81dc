/*
 * Visibility helpers for views: plain setters, and show or hide forms that can fade the view over
 * FADE_DURATION milliseconds, plus a shortcut for inflating into a ViewGroup. The fading forms
 * cancel any running fade first, so the last call wins.
 */
package com.draledex.module_presentation_base.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

private const val FADE_DURATION = 300L

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visibleOrGone(show: Boolean, animate: Boolean) =
    changeVisibility(if (show) View.VISIBLE else View.GONE, animate)

fun View.visibleOrInvisible(show: Boolean, animate: Boolean) =
    changeVisibility(if (show) View.VISIBLE else View.INVISIBLE, animate)

/**
 * With animate, the view fades in or out, and takes its final visibility at the end of the fade.
 */
private fun View.changeVisibility(newVisibility: Int, animate: Boolean) {
    // Cancelling drops an older fade's end action, which otherwise could overwrite the visibility
    // chosen here.
    animate().cancel()
    // Alpha is reset to 1 so that a view stopped in the middle of a fade is not left partly
    // transparent.
    if (!animate || visibility == newVisibility) {
        alpha = 1f
        visibility = newVisibility
        return
    }
    if (newVisibility == View.VISIBLE) {
        alpha = 0f
        visibility = View.VISIBLE
        // setListener(null) clears any listener left on the view's shared animator.
        animate().alpha(1f).setDuration(FADE_DURATION).setListener(null)
    } else {
        // The view stays visible while it fades out. The end action then applies GONE or INVISIBLE
        // and restores alpha 1 for the next show.
        animate().alpha(0f).setDuration(FADE_DURATION).withEndAction {
            visibility = newVisibility
            alpha = 1f
        }
    }
}

/**
 * With attachToRoot false, the parent only supplies the layout params, and the view is returned
 * unattached.
 */
fun ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layout, this, attachToRoot)
