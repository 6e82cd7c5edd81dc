/*
 * Animates course views in the landscape layout with Android framework transitions. A
 * CoursesElephormView is hidden before it is added, then after a 300 ms background wait it slides
 * in from the end edge on the UI thread. After an update, the group fades in. A resize animates
 * bounds changes and a fade-out together, and a sub-category click fades the child group out. Each
 * hook only starts a delayed transition, so the visibility or layout change made right after it,
 * in the same frame, is what gets animated.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator

import android.os.Build
import android.transition.ChangeBounds
import android.transition.Fade
import android.transition.Slide
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ProgressBar
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.elephormView.CoursesElephormView
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LandscapeViewManagerAnimator: ViewManagerAnimator() {

    override val REMOVING_VIEW_DELAY: Long = 300

    /**
     * Hiding the root here turns the later VISIBLE change in onAfterViewAddedToViewGroup into an
     * appearance the Slide can animate; other view types are added without being hidden.
     */
    override fun onBeforeAddingViewToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {
        if (view is CoursesElephormView) {
            view.rootView?.visibility = View.INVISIBLE
        }
    }

    override fun onAfterViewAddedToViewGroup(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {
        if (view is CoursesElephormView) {
            // The sleep runs on a background thread so the UI thread is not blocked; uiThread
            // brings the work back to the main thread, where transitions and visibility changes
            // must run.
            doAsync {
                Thread.sleep(300)

                uiThread {

                    val transition = TransitionSet()
                    // Relative END is used only from M; older levels get absolute RIGHT.
                    val slideAnim =  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) Slide(Gravity.END) else Slide(Gravity.RIGHT)
                    slideAnim.interpolator = DecelerateInterpolator()
                    slideAnim.duration = 800
                    transition.addTransition(slideAnim)
                    // Progress bars and their descendants are left out of the slide, so a spinner
                    // appears in place instead of moving.
                    transition.excludeChildren(ProgressBar::class.java, true)
                    // Requires rootView to be a non-null ViewGroup; the transition covers only
                    // that subtree.
                    TransitionManager.beginDelayedTransition(view.rootView!! as ViewGroup, transition)
                    view.rootView?.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * The null check applies to every view type, but only course views get the fade; if rootView
     * was cleared during the 300 ms wait, nothing happens.
     */
    override fun onAfterViewUpdated(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>) {

        doAsync {
            Thread.sleep(300)

            uiThread {
                if (view.rootView == null)
                    return@uiThread

                if (view is CoursesElephormView) {
                    // TransitionManager.endTransitions exists only from API 23, so older levels
                    // start the new fade without first ending running transitions on the
                    // container.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        TransitionManager.endTransitions(container)
                    }
                    val transition = TransitionSet()
                    val fadeAnim = Fade(Fade.IN)
                    fadeAnim.duration = 500
                    transition.addTransition(fadeAnim)
                    TransitionManager.beginDelayedTransition(viewGroup, transition)
                    viewGroup.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Nothing is resized here; the caller's layout change after this returns is what ChangeBounds
     * and Fade animate.
     */
    override fun onBeforeResizingView(container: ViewGroup, viewGroup: ViewGroup, view: ElephormView<*>, sizeType: ElephormHelper.SizeViewType) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TransitionManager.endTransitions(container)
        }

        val transition = TransitionSet()

        val changeBoundsAnim = ChangeBounds()
        changeBoundsAnim.interpolator = DecelerateInterpolator()
        changeBoundsAnim.duration = 500
        val fadeAnim = Fade(Fade.OUT)
        fadeAnim.duration = 500

        transition.addTransition(changeBoundsAnim)
        transition.addTransition(fadeAnim)

        // Both 500 ms animations run in parallel and finish after 500 ms, rather than 1000 ms if
        // sequential.
        transition.ordering = TransitionSet.ORDERING_TOGETHER

        TransitionManager.beginDelayedTransition(viewGroup, transition)
    }

    override fun onSubCategoryClicked(container: ViewGroup, viewGroupChild: ViewGroup?, viewChild: ElephormView<*>?) {

        if (viewGroupChild == null)
            return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TransitionManager.endTransitions(container)
        }

        val transition = TransitionSet()
        // A duration set on the TransitionSet applies to the Fade it contains.
        transition.duration = 500
        val fadeAnim = Fade(Fade.OUT)
        transition.addTransition(fadeAnim)
        TransitionManager.beginDelayedTransition(viewGroupChild, transition)
        viewGroupChild.visibility = View.INVISIBLE
    }

}
