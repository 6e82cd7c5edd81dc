/*
 * Drives the rating dialog's paged flow: a ViewPager2 of rating pages with a tab indicator and
 * previous, next and done buttons. The constructor inflates the layout, looks up the views and
 * builds three page callbacks. registerToObservables attaches them and the click handlers, and
 * unregisterFromObservables detaches them. Per-page answer events from the child pages mark that
 * page's next-button color as active and rebuild the comment page's strategy. Saved next-button
 * colors are reused only if onRestoreInstanceState runs before initView, because initView consumes
 * them.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter.RatingViewPagerAdapter
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter.RatingViewPagerAdapterHelper
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.CommentPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DifficultyPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageViewPresenterFactory
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.SatisfactionPageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.component.BasePageViewComponent
import com.draledex.module_presentation_base.extensions.gone
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

class RatingPageViewComponent (
    inflater: LayoutInflater,
    parent: ViewGroup?,
    adapter: RatingViewPagerAdapter,
    pages: List<RatingPageViewPresenterFactory.RatingPageTypes>
) : BasePageViewComponent<
        MutableLiveData<Data<RatingModule>>,
        RatingPageEvents,
        RatingPageViewPresenterFactory.RatingPageTypes,
        RatingPageViewComponent.RatingListener
        >(adapter),
    SatisfactionPageEvents,
    DifficultyPageEvents,
    DurationPageEvents, CommentPageEvents {
    // Each callback fires from onPageSelected when the selected position's view type matches that
    // page type.
    interface RatingListener: BasePageViewComponent.Listener {
        fun onSatisfactionScrolled()
        fun onDifficultyScrolled()
        fun onDurationScrolled()
        fun onCommentScrolled()
    }

    companion object {
        /**
         * Tint for the previous button, and for the next button on pages that have not been
         * answered yet.
         */
        private const val DEFAULT_BUTTON_COLOR = 0x4D888888
        private const val BUNDLE_ARG_BUTTONS_STATE = "BOTTOM_NAVIGATION_BUTTONS_STATE"
    }

    private val mPages: List<RatingPageViewPresenterFactory.RatingPageTypes> = pages
    override fun getPages(): List<RatingPageViewPresenterFactory.RatingPageTypes> = mPages

    // Resolved once from the primaryColor resource; marks the next button on a page that has an
    // answer.
    private val ACTIVE_BUTTON_COLOR: Int
    private val mArgbEvaluator = ArgbEvaluator()
    // One color per adapter position: the tint the next button should have while that page is
    // shown. It is filled by initNextButtonsColorStateList and read by getButtonsColor.
    private val mColorStatesForNextButtons = arrayListOf<Int>()
    // Holds a restored color list until initNextButtonsColorStateList either adopts it or discards
    // it.
    private val mSavedColorStates = arrayListOf<Int>()
    private val mDoneButton: Button
    private val mPreviousButton: ImageButton
    private val mNextButton: ImageButton
    private val mTabLayout: TabLayout
    private val mPager: ViewPager2
    override fun getMPager(): ViewPager2 = mPager

    /* Page listener for visibility */
    private val mPagerListenerForNavigationVisibility: PagerChangeListenerForNavigationVisibility
    /* Page listener functions for colors */
    private val mPagerListenerForColors = object : ViewPager2.OnPageChangeCallback() {
        // Called on every frame of a swipe, so the next-button tint blends smoothly from the
        // current page's color to the following page's color.
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            ViewCompat.setBackgroundTintList(mNextButton, ColorStateList.valueOf(getButtonsColor(position, positionOffset)))
        }
    }
    /* Page listener for logic */
    private val mPagerListenerOnPageScrolled: ViewPager2.OnPageChangeCallback

    override fun getMListenerAdapter(): RatingPageEvents = this

    init {
        ACTIVE_BUTTON_COLOR = inflater.context.resources.getColor(R.color.primaryColor)
        val rootView = inflater.inflate(R.layout.rating_pageview_component, parent, false)

        setRootView(rootView)

        mDoneButton = findViewById(R.id.rating_pageview_component_done_button)
        mPreviousButton = findViewById(R.id.rating_pageview_component_previous_button)
        mNextButton = findViewById(R.id.rating_pageview_component_next_button)
        mTabLayout = findViewById(R.id.rating_pageview_component_tabLayout)
        mPager = findViewById(R.id.rating_pageview_component_viewpager2)

        /* Instantiate pager listeners */
        mPagerListenerForNavigationVisibility = PagerChangeListenerForNavigationVisibility(
            adapter as RatingViewPagerAdapterHelper,
            mPreviousButton,
            mNextButton,
            mDoneButton,
            mTabLayout
        )

        // Maps the selected position's view type to one listener callback. A type matching none of
        // the four pages notifies no one.
        mPagerListenerOnPageScrolled = object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val pageViewType = mAdapter.getItemViewType(position)

                if (pageViewType == RatingPageViewPresenterFactory.RatingPageTypes.PT_SATISFACTION.id) {
                    for (listener in listeners)
                        listener.onSatisfactionScrolled()
                } else if (pageViewType == RatingPageViewPresenterFactory.RatingPageTypes.PT_DIFFICULTY.id) {
                    for (listener in listeners)
                        listener.onDifficultyScrolled()
                } else if (pageViewType == RatingPageViewPresenterFactory.RatingPageTypes.PT_TIME_SPENT.id) {
                    for (listener in listeners)
                        listener.onDurationScrolled()
                } else if (pageViewType == RatingPageViewPresenterFactory.RatingPageTypes.PT_COMMENT.id) {
                    for (listener in listeners)
                        listener.onCommentScrolled()
                }
            }
        }
    }


    /* Override functions*/
    override fun initView(pages: List<RatingPageViewPresenterFactory.RatingPageTypes>) {
        super.initView(pages)

        // The color list is sized from mAdapter.itemCount at this point, so this runs after
        // super.initView.
        configureTabLayout()
        initNavigationButtons()
    }

    // Seeds the comment page with a strategy built from the bound satisfaction and difficulty
    // levels. The !! throws if the LiveData holds no RatingModule.
    override fun bindData(data: MutableLiveData<Data<RatingModule>>) {
        super.bindData(data)
        // Potentially update the comment strategy
        val strategy = CommentDynamicStrategy(
            getRatingData()!!.mSatisfactionLevel,
            getRatingData()!!.mDifficultyLevel
        )
        mAdapter.setDataObject(RatingPageViewPresenterFactory.RatingPageTypes.PT_COMMENT.id, strategy)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Persists the per-page next-button colors so answered pages stay highlighted after
        // recreation.
        bundle.putIntegerArrayList(BUNDLE_ARG_BUTTONS_STATE, mColorStatesForNextButtons)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)

        // The restored list stays pending and takes effect only when initNextButtonsColorStateList
        // next runs.
        if (bundle.containsKey(BUNDLE_ARG_BUTTONS_STATE)) {
            mSavedColorStates.clear()
            mSavedColorStates.addAll(bundle.getIntegerArrayList(BUNDLE_ARG_BUTTONS_STATE)!!)
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        mNextButton.setOnClickListener {
            goToNextPage()
        }

        mPreviousButton.setOnClickListener {
            goToPreviousPage()
        }

        mDoneButton.setOnClickListener {
            onDoneButtonClicked()
        }

        // Registered together here and removed together in unregisterFromObservables, so repeated
        // register/unregister cycles do not stack callbacks.
        mPager.registerOnPageChangeCallback(mPagerListenerForNavigationVisibility)
        mPager.registerOnPageChangeCallback(mPagerListenerForColors)
        mPager.registerOnPageChangeCallback(mPagerListenerOnPageScrolled)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        // Empty lambdas replace the handlers, so taps do nothing while unregistered.
        mNextButton.setOnClickListener { }
        mPreviousButton.setOnClickListener { }
        mDoneButton.setOnClickListener { }

        mPager.unregisterOnPageChangeCallback(mPagerListenerForNavigationVisibility)
        mPager.unregisterOnPageChangeCallback(mPagerListenerForColors)
        mPager.unregisterOnPageChangeCallback(mPagerListenerOnPageScrolled)
    }

    /* Interface implementation */
    override fun onRatingSatisfactionSelected(index: Int) {
        // The stored state only affects later scroll blending, so the tint is also applied
        // directly; the page is already settled and no scroll callback will repaint it.
        setNextButtonColorState(RatingPageViewPresenterFactory.RatingPageTypes.PT_SATISFACTION, ACTIVE_BUTTON_COLOR)
        ViewCompat.setBackgroundTintList(mNextButton, ColorStateList.valueOf(ACTIVE_BUTTON_COLOR))
        // Change the comment strategy
        val strategy = CommentDynamicStrategy(
            DialogRatingHelper.ModuleRateLevelType.values()[index+1],
            getRatingData()!!.mDifficultyLevel
        )
        // Satisfaction changes the strategy, while difficulty is still taken from the bound data.
        mAdapter.setDataObject(RatingPageViewPresenterFactory.RatingPageTypes.PT_COMMENT.id, strategy, true)
    }

    override fun onRatingDifficultySelected(index: Int) {
        ViewCompat.setBackgroundTintList(mNextButton, ColorStateList.valueOf(ACTIVE_BUTTON_COLOR))
        setNextButtonColorState(RatingPageViewPresenterFactory.RatingPageTypes.PT_DIFFICULTY, ACTIVE_BUTTON_COLOR)
        // Change the comment strategy
        val strategy = CommentDynamicStrategy(
            getRatingData()!!.mSatisfactionLevel,
            DialogRatingHelper.ModuleRateLevelType.values()[index+1]
        )
        mAdapter.setDataObject(RatingPageViewPresenterFactory.RatingPageTypes.PT_COMMENT.id, strategy)
    }

    // Duration pages already start active in the defaults, so this mainly re-applies the tint
    // after a change.
    override fun onDurationValueChanged(hours: Int, minutes: Int) {
        ViewCompat.setBackgroundTintList(mNextButton, ColorStateList.valueOf(ACTIVE_BUTTON_COLOR))
        setNextButtonColorState(RatingPageViewPresenterFactory.RatingPageTypes.PT_TIME_SPENT, ACTIVE_BUTTON_COLOR)
    }

    // Updates every position whose view type matches, so repeated page types are all marked. When
    // the list is still empty, nothing changes.
    private fun setNextButtonColorState(pageType: RatingPageViewPresenterFactory.RatingPageTypes, color: Int) {
        for (i in mColorStatesForNextButtons.indices)
            if (mAdapter.getItemViewType(i) == pageType.id)
                mColorStatesForNextButtons[i] = color
    }

    // Comment edits do not affect navigation colors.
    override fun onCommentTextChanged(comment: String) {

    }

    private fun initNavigationButtons() {
        ViewCompat.setBackgroundTintList(mPreviousButton, ColorStateList.valueOf(DEFAULT_BUTTON_COLOR))
        ViewCompat.setBackgroundTintList(mNextButton, ColorStateList.valueOf(DEFAULT_BUTTON_COLOR))
        initNextButtonsColorStateList()
    }

    private fun configureTabLayout() {
        // The empty configuration callback leaves tabs without text. The true argument makes the
        // mediator rebuild tabs when the adapter's data changes.
        TabLayoutMediator(mTabLayout, mPager, true) { _, _ -> }.attach()

        // Hide the last tab
        val lastTab = mTabLayout.getTabAt(mTabLayout.tabCount -1)
        // getTabAt returns null for index -1 when there are no tabs, and the safe calls then skip
        // hiding.
        lastTab?.view?.gone()

        mTabLayout.visibility = View.VISIBLE
    }

    private fun onDoneButtonClicked() {
        for (listener in listeners)
            // Done is forwarded to all listeners as the base listener's terminate event.
            listener.onTerminateClicked()
    }

    // Null when no LiveData has been bound or it holds no value.
    private fun getRatingData(): RatingModule? = this.mData?.value?.data

    private fun initNextButtonsColorStateList() {
        mColorStatesForNextButtons.clear()

        // A saved list is trusted only if its length equals the current page count. For example, 4
        // saved colors with 5 pages falls back to defaults, and the saved list is then discarded.
        if (mSavedColorStates.size == mAdapter.itemCount) {
            mColorStatesForNextButtons.addAll(mSavedColorStates)
            mSavedColorStates.clear()
        } else {
            mColorStatesForNextButtons.addAll(getDefaultColorStatesForNextButtons())
        }
    }

    // Every page starts inactive except time-spent pages, which start with the active color.
    private fun getDefaultColorStatesForNextButtons(): List<Int> {
        val colorStates = arrayListOf<Int>()
        val numberOfPages = mAdapter.itemCount

        for (i in 0 until numberOfPages) {
            if (mAdapter.getItemViewType(i) == RatingPageViewPresenterFactory.RatingPageTypes.PT_TIME_SPENT.id)
                // add(i, ...) appends here because i grows by one from an empty list.
                colorStates.add(i, ACTIVE_BUTTON_COLOR)
            else
                colorStates.add(i, DEFAULT_BUTTON_COLOR)
        }

        return colorStates
    }

    private fun getButtonsColor(pageIndex: Int, positionOffset: Float): Int {
        // The last page has no successor to blend toward, so it keeps its own color. For example,
        // with 4 entries, pageIndex 3 gives 3+1 >= 4.
        if (pageIndex + 1 >= mColorStatesForNextButtons.size)
            return mColorStatesForNextButtons[pageIndex]

        // ArgbEvaluator interpolates each channel linearly. An offset of 0 yields the current
        // page's color, and an offset near 1 yields the next page's color.
        return (mArgbEvaluator.evaluate(
                positionOffset,
                mColorStatesForNextButtons[pageIndex],
                mColorStatesForNextButtons[pageIndex + 1]) ?: 0.toInt()) as Int
    }
}
