/*
 * Keeps the pager's previous, next and done buttons and its tab row in step with the page shown.
 * While a swipe is under way, the affected controls fade by the swipe offset. Once the pager rests
 * on a page, every alpha goes back to 1 and visibility is set from that page's position.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent

import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter.RatingViewPagerAdapterHelper

/**
 * Shows previous from the second page on, next up to the page before the last, and done with no
 * tabs on the last page. During a swipe the buttons and tabs fade with the offset.
 */
class PagerChangeListenerForNavigationVisibility(
    private val adapterHelper: RatingViewPagerAdapterHelper,
    private val previousButton: ImageButton,
    private val nextButton: ImageButton,
    private val doneButton: Button,
    private val tabLayout: TabLayout
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // An offset strictly between 0 and 1 means a swipe is under way. An offset of 0 means the
        // pager sits exactly on position.
        if (positionOffset > 0 && positionOffset < 1) {
            // Swiping between position and position + 1
            if (adapterHelper.isFirstItem(position)) {
                // When leaving the first page, previous fades in; e.g. at offset 0.3 it is 30%
                // opaque.
                previousButton.visibility = View.VISIBLE
                previousButton.alpha = positionOffset
            }
            if (adapterHelper.isLastItem(position + 1)) {
                // When nearing the last page, next and the tabs fade out as done fades in; e.g.
                // offset 0.25 gives next and the tabs 0.75 and done 0.25.
                nextButton.visibility = View.VISIBLE
                doneButton.visibility = View.VISIBLE
                tabLayout.visibility = View.VISIBLE
                nextButton.alpha = 1 - positionOffset
                tabLayout.alpha = 1 - positionOffset
                doneButton.alpha = positionOffset
            }
        } else {
            previousButton.alpha = 1f
            nextButton.alpha = 1f
            doneButton.alpha = 1f
            tabLayout.alpha = 1f
            // At rest on the last of four pages (position 3), next and the tabs are hidden and
            // done shows. On position 0, previous is hidden.
            previousButton.visibility = if (adapterHelper.hasPreviousItem(position)) View.VISIBLE else View.INVISIBLE
            nextButton.visibility = if (adapterHelper.isLastItem(position)) View.INVISIBLE else View.VISIBLE
            doneButton.visibility = if (adapterHelper.isLastItem(position)) View.VISIBLE else View.INVISIBLE
            tabLayout.visibility = if (adapterHelper.isLastItem(position)) View.INVISIBLE else View.VISIBLE
        }
    }
}
