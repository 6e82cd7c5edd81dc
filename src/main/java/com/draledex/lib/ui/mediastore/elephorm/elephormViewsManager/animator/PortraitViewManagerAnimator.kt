/*
 * Portrait animations act on the whole container rather than on one view. Every transition
 * excludes RecyclerView subtrees, so list contents are not faded or slid. On removal the container
 * fades out over 200 ms and then slides back in from the start edge. Before binding with more than
 * one child, the container is hidden, then after a 200 ms wait it slides in from the end over 300
 * ms. Category and sub-category clicks fade it out over 300 ms and leave it INVISIBLE. Within
 * these hooks, only onAfterViewRemoved and onAfterDataBindToView set it VISIBLE again.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator

import android.os.Build
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PortraitViewManagerAnimator: ViewManagerAnimator() {

    override val REMOVING_VIEW_DELAY: Long = 220

    override fun onBeforeRemovingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?) {
        val transition = TransitionSet()
        val fadeAnim = Fade(Fade.OUT)
        fadeAnim.duration = 200
        transition.addTransition(fadeAnim)
        transition.excludeChildren(RecyclerView::class.java, true)

        TransitionManager.beginDelayedTransition(container, transition)
        // Setting INVISIBLE right after beginDelayedTransition is the change that the 200 ms
        // fade-out animates.
        container.visibility= View.INVISIBLE
    }

    override fun onAfterViewRemoved(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>?) {
        val transition = TransitionSet()
        // Relative START is used only from M; older levels fall back to absolute LEFT.
        val slideAnim = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Slide(Gravity.START) else Slide(Gravity.LEFT)
        slideAnim.duration = 200
        transition.addTransition(slideAnim)
        transition.excludeChildren(RecyclerView::class.java, true)
        TransitionManager.beginDelayedTransition(container, transition)
        container.visibility = View.VISIBLE
    }

    override fun onBeforeBindingDataToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {
        // With a single child the container is left as it is, so onAfterDataBindToView slides it
        // in only if an earlier click or removal already made it INVISIBLE.
        if (container.childCount > 1) {
            container.visibility = View.INVISIBLE
        }
    }

    override fun onAfterDataBindToView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {
        // The check runs on the calling thread before the wait, so it reflects visibility at bind
        // time, not after 200 ms.
        if (container.visibility == View.INVISIBLE) {
            doAsync {

                Thread.sleep(200)

                uiThread {
                    val transition = TransitionSet()
                    val slideAnim = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        Slide(Gravity.END)
                    else Slide(Gravity.RIGHT)
                    slideAnim.duration = 300
                    transition.addTransition(slideAnim)
                    transition.excludeChildren(RecyclerView::class.java, true)
                    transition.excludeChildren(ProgressBar::class.java, true)
                    TransitionManager.beginDelayedTransition(container, transition)
                    container.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onCategoryClicked(container: ViewGroup, viewGroup: ViewGroup?, elephormView: ElephormView<*>?) {
        val transition = TransitionSet()
        val fadeAnim = Fade(Fade.OUT)
        fadeAnim.duration = 300
        transition.addTransition(fadeAnim)
        transition.excludeChildren(RecyclerView::class.java, true)
        TransitionManager.beginDelayedTransition(container, transition)
        // The container stays INVISIBLE after the fade and reappears only through the removal or
        // bind hooks.
        container.visibility = View.INVISIBLE
    }

    /**
     * Same 300 ms fade-out as onCategoryClicked, applied to the container rather than to the child
     * group.
     */
    override fun onSubCategoryClicked(container: ViewGroup, viewGroupChild: ViewGroup?, viewChild: ElephormView<*>?) {
        val transition = TransitionSet()
        val fadeAnim = Fade(Fade.OUT)
        fadeAnim.duration = 300
        transition.addTransition(fadeAnim)
        transition.excludeChildren(RecyclerView::class.java, true)
        TransitionManager.beginDelayedTransition(container, transition)
        container.visibility = View.INVISIBLE
    }



}
