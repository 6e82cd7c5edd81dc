/*
 * Drives the visibility and fade of the previous, next and send buttons and the tab strip as a
 * ViewPager2 moves between monthly-form pages. ViewPager2 calls onPageScrolled repeatedly during
 * and after a swipe. Each time, the listener asks MonthlyFormViewPagerAdapterHelper where the
 * position sits (first item, first or last question, last item) and then sets views through the
 * visible/invisible extensions and alpha. It keeps no state beyond the views it was given, so
 * every callback recomputes the layout from position and offset alone.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapterHelper
import com.draledex.module_presentation_base.extensions.invisible
import com.draledex.module_presentation_base.extensions.visible

class MonthlyFormPagerChangeListener(
    private val adapterHelper: MonthlyFormViewPagerAdapterHelper,
    private val previousButton: View,
    private val nextButton: View,
    private val sendButton: View,
    private val tabLayout: TabLayout) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // A single page has nothing to navigate to, so only send stays shown, and this case takes
        // precedence over any scroll offset.
        if(adapterHelper.getItemCount() == 1) {
            invisible(nextButton)
            invisible(previousButton)
            visible(sendButton)
            invisible(tabLayout)
        } else if(positionOffset > 0 && positionOffset < 1) {
            // A fractional offset means a swipe is in progress between position and position + 1.
            // These checks are separate ifs, so where several match, later blocks override the
            // visibility and alpha set by earlier ones.
            if (adapterHelper.isFirstItem(position)) { // First item before question list
                invisible(previousButton)
                invisible(sendButton)
                visible(nextButton)
                // Alpha tracks the swipe: a quarter of the way off the first item, next shows at
                // alpha 0.25.
                nextButton.alpha = positionOffset
            }
            if(adapterHelper.isFirstQuestionItem(position)) {
                visible(previousButton)
                invisible(sendButton)
                // Previous fades in as the pager moves off the first question.
                previousButton.alpha = positionOffset
            }
            // position + 1 is the page being approached. At offset 0.25 toward the last question,
            // the tabs and next sit at 0.75 while send sits at 0.25.
            if(adapterHelper.isLastQuestionItem(position + 1)) {
                visible(nextButton)
                visible(sendButton)
                visible(tabLayout)
                tabLayout.alpha = 1 - positionOffset
                nextButton.alpha = 1 - positionOffset
                sendButton.alpha = positionOffset
            }
            // Swiping onto the last item fades send and previous from 1 down to 0, with the tabs kept hidden.
            if (adapterHelper.isLastItem(position + 1)) {
                invisible(tabLayout)
                visible(previousButton)
                visible(sendButton)
                sendButton.alpha = 1 - positionOffset
                tabLayout.alpha = 1 - positionOffset
                previousButton.alpha = 1 - positionOffset
            }
        } else {
            // With no fractional offset the page is settled, and an else-if chain picks exactly
            // one layout, checked in order: first item, first question, last question, last item,
            // then any middle page.
            if (adapterHelper.isFirstItem(position)) {
                invisible(previousButton)
                invisible(nextButton)
                invisible(sendButton)
            } else if(adapterHelper.isFirstQuestionItem(position)) {
                // Next and the tabs are not touched here, so they keep whatever the scroll branch
                // last set.
                invisible(previousButton)
                invisible(sendButton)
            } else if (adapterHelper.isLastQuestionItem(position)) {
                // Previous is not touched here and keeps its state from the preceding swipe
                // frames.
                invisible(tabLayout)
                invisible(nextButton)
                visible(sendButton)
            } else if (adapterHelper.isLastItem(position)) {
                invisible(tabLayout)
                invisible(nextButton)
                invisible(previousButton)
                invisible(sendButton)
            } else {
                // Middle pages restore full navigation, but alpha is left at whatever the last
                // swipe frame set.
                visible(nextButton)
                visible(previousButton)
                visible(tabLayout)
                invisible(sendButton)
            }
        }
    }
}
