/*
 * Builds a four-level emoticon rating page by inflating a layout and collecting four image buttons
 * and four labels into parallel lists in level order. Subclasses supply the images, the default
 * and selected sizes, and the listener notification. Clicks wired in registerToObservables go
 * through onItemSelected, which restyles the page with selectItem and notifies only when the
 * selected index changes. setItemIndex takes the same styling path but does not notify.
 * mCurrentIndex holds the selection shared by these paths, and destroy empties both lists.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.RatingPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.utils.ResizeAnimation
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R
import pl.droidsonroids.gif.GifImageButton

/**
 * A rating page view.
 */
abstract class BaseRatingPageViewMvc<T : RatingPageEvents> :

    BaseObservableViewMvc<T>,
    RatingPageViewMvc<T> {

    /**
     * Position i holds the level i+1 button, and mTextViewList uses the same positions, so one
     * index picks a matching button and label.
     */
    protected val mImageButtonList = ArrayList<GifImageButton>(4)

    private val mTextViewList    = ArrayList<TextView>(4)

    /**
     * -1 means nothing is selected; onItemSelected sets it and resetItems restores -1.
     */
    private var mCurrentIndex    = -1

    private val mLayout          : ConstraintLayout

    private val mTitleTextView   : TextView

    protected val mLevel1RatingImage: GifImageButton
    protected val mLevel2RatingImage: GifImageButton
    protected val mLevel3RatingImage: GifImageButton
    protected val mLevel4RatingImage: GifImageButton

    private val mLevel1TextView  : TextView
    private val mLevel2TextView  : TextView
    private val mLevel3TextView  : TextView
    private val mLevel4TextView  : TextView

    private  val mDefaultLevelTextSize   : Float
    private  val mSelectedLevelTextSize  : Float

    // C o n s t r u c t o r  block
    constructor(
        inflater     : LayoutInflater,
        container    : ViewGroup?,
        resourceIdList: List<Int>
    ) : super() {

        // Inflated with attachToRoot false, so the container only supplies layout parameters and
        // the root is not added to it.
        val mView = inflater.inflate(R.layout.rating_emoticone_pageview, container, false)

        setRootView(mView)

        mLayout = mView.findViewById<ConstraintLayout>(R.id.rating_gif_layout)

        mTitleTextView = mView.findViewById<TextView>(R.id.rating_duration_title_textview)

        mLevel1RatingImage = mView.findViewById<GifImageButton>(R.id.level1_gif_button)

        mLevel2RatingImage = mView.findViewById<GifImageButton>(R.id.level2_gif_button)

        mLevel3RatingImage = mView.findViewById<GifImageButton>(R.id.level3_gif_button)

        mLevel4RatingImage = mView.findViewById<GifImageButton>(R.id.level4_gif_button)

        mLevel1TextView = mView.findViewById<TextView>(R.id.level1_textView)

        mLevel2TextView = mView.findViewById<TextView>(R.id.level2_textView)

        mLevel3TextView = mView.findViewById<TextView>(R.id.level3_textView)

        mLevel4TextView = mView.findViewById<TextView>(R.id.level4_textView)

        // Adding in level order keeps list positions equal to levels, which the click listeners
        // and getButtonLevel depend on.
        mImageButtonList.add(mLevel1RatingImage)

        mImageButtonList.add(mLevel2RatingImage)

        mImageButtonList.add(mLevel3RatingImage)

        mImageButtonList.add(mLevel4RatingImage)

        mTextViewList.add   (mLevel1TextView)

        mTextViewList.add   (mLevel2TextView)

        mTextViewList.add   (mLevel3TextView)

        mTextViewList.add   (mLevel4TextView)

        // getDimension returns pixels, so every setTextSize call in this class uses
        // COMPLEX_UNIT_PX.
        mDefaultLevelTextSize  = context.resources.getDimension(R.dimen.ic_rating_default_level_text_size)

        mSelectedLevelTextSize = context.resources.getDimension(R.dimen.ic_rating_selected_level_text_size)

        // This abstract call runs inside the base constructor, before the subclass's own property
        // initializers, so an override can rely only on the views and lists set above.
        initImageResources(resourceIdList)
    }


    /**
     * Set page title
     */
    fun setTitle(title: String) {
        mTitleTextView.text = title
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.ic_rating_title_text_size))
    }

    /**
     * Set text resources
     */
    fun setTextLevelResources( textResources  : HashMap<Int, String>) {
        // Keys are enum ordinals, and the !! throws NullPointerException if any of the four levels
        // is missing from the map.
        mLevel1TextView.text = textResources[ModuleRateLevelType.MRT_VERY_UNSATISFIED.ordinal]!!
        mLevel2TextView.text = textResources[ModuleRateLevelType.MRT_UNSATISFIED.ordinal]!!
        mLevel3TextView.text = textResources[ModuleRateLevelType.MRT_SATISFIED.ordinal]!!
        mLevel4TextView.text = textResources[ModuleRateLevelType.MRT_VERY_SATISFIED.ordinal]!!
    }

    /**
     * Set current selected level
     */
     fun setItemIndex(index: Int) {
        resetAllButtonStatus()
        // An out-of-range index such as -1 only resizes the buttons to default; labels keep their
        // style and mCurrentIndex keeps its old value.
        if (index in 0 until mImageButtonList.size ) {
            onItemSelected(index, false)
        }
    }

    /**
     * Get selected emoticon index
     */
    val itemIndex : Int
        get() = mCurrentIndex


    /**
     * Set background color
     */
    fun setBackgroundColor(color : Int) {
        mLayout.setBackgroundColor(color)
    }

    /**
     * Smoothly change background color
     */
    fun setSmoothBackgroundColor(colorFrom : Int, colorTo : Int) {
        // Animation on background color
        ValueAnimator.ofArgb(colorFrom, colorTo).apply {
            // On update
            addUpdateListener {
                // Each animation frame passes an ARGB Int to the layout background, moving from
                // colorFrom to colorTo over 300 ms.
                setBackgroundColor(it.animatedValue as Int)
            }
            duration = 300
            start()
        }
    }

    /**
     * Reset all items
     */
     fun resetItems() {
        // Dismiss all ImageButton
        resetAllButtonStatus()
        // Dismiss all TextViews
        resetAllTextViewStatus()
        // Marks the page unselected, so the next click or setItemIndex on any index counts as a
        // change.
        mCurrentIndex = -1
    }

    /**
     * On initialize
     */
    open fun initialize() {
    }

    /**
     * @suppress
     * On release
     */
    open fun release() {
    }

    /**
     * Clear the item lists and background resources
     */
    open fun destroy() {
        // With both lists empty, the reset, dim and click-wiring loops do nothing, and selectItem
        // throws IndexOutOfBoundsException for any index.
        mImageButtonList.clear()

        mTextViewList.clear()

        // Resource id 0 removes each button's background drawable.
        mLevel1RatingImage.setBackgroundResource(0)

        mLevel2RatingImage.setBackgroundResource(0)

        mLevel3RatingImage.setBackgroundResource(0)

        mLevel4RatingImage.setBackgroundResource(0)
    }


    /**
     * The index is not checked here. setItemIndex range-checks it, and click listeners pass only
     * list positions. The order matters: reset sets every button to full alpha, dimAlpha lowers
     * all of them to 0.5, and then only the chosen button returns to 1.0.
     */
    protected open fun selectItem(index: Int) {
        val imageButton = mImageButtonList[index]
        val textView    = mTextViewList[index]

        // Dismiss all ImageButton
        resetAllButtonStatus()

        // Dismiss all TextViews
        resetAllTextViewStatus()

        // Apply HIGHLIGHT status

        // Dim all image buttons
        dimAlpha()

        // Bold
        textView.alpha     = 1.0f
        // Labels were reset to normal weight, 0.5 alpha and the default size, so only the chosen
        // label ends up bold, opaque and at mSelectedLevelTextSize.
        textView.typeface  = Typeface.DEFAULT_BOLD
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedLevelTextSize)

        // Selected / enable image button
        imageButton.alpha     = 1.0f
        // FIT_XY stretches the image to the button bounds while ResizeAnimation changes its size.
        imageButton.scaleType = ImageView.ScaleType.FIT_XY

        // Animation
        val animation =
            ResizeAnimation(
                imageButton,
                mSelectedWidthSize,
                mSelectedHeightSize
            ).also {
                it.duration = 300L
            }

        // Starting this animation replaces the shrink animation that resetAllButtonStatus just
        // started on the same button, so only this button grows to the selected size.
        imageButton.startAnimation(animation)

    }

    /**
     * Dim all image buttons
     */
    private fun dimAlpha() {
        mImageButtonList.forEach {
            // Half alpha marks buttons that are not selected; selectItem then restores the chosen
            // button.
            it.alpha = 0.5f
        }
    }

    /**
     * Reset all image button
     */
    private fun resetAllButtonStatus() {
        // Every button gets a 300 ms resize back to the default size, even if it is already that
        // size.
        mImageButtonList.forEach {
            resetButtonStatus(it)
        }
    }

    /**
     * Reset an image button
     */
    protected open fun resetButtonStatus(button : GifImageButton) {
        // Keeps the image stretched to the bounds while it shrinks back to mDefaultWidthSize by
        // mDefaultHeightSize.
        button.scaleType = ImageView.ScaleType.FIT_XY

        // Enable button
        button.alpha = 1.0f

        // Animation
        val animation =
            ResizeAnimation(
                button,
                mDefaultWidthSize,
                mDefaultHeightSize
            ).also {
                // The same 300 ms as the grow animation and the background color fade.
                it.duration = 300L
            }
        button.startAnimation(animation)

    }

    /**
     * Reset all text views
     */
    private fun resetAllTextViewStatus() {
        mTextViewList.forEach {
            // Black text at half alpha and the default size is the unselected label style.
            it.typeface = Typeface.DEFAULT
            it.alpha    = 0.5f

            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultLevelTextSize)
            it.setTextColor(Color.BLACK)
        }
    }


    /**
     * When item is selected.
     */
    private fun onItemSelected(index: Int, notify : Boolean = true) {

        // Styling runs even when the same index is tapped again, so the highlight animation
        // replays without a notification.
        selectItem(index)

        if (mCurrentIndex != index) {
            // The index is stored before listeners are called, so itemIndex already returns the
            // new value inside notifyListeners.
            mCurrentIndex = index
            if (notify)
                notifyListeners(index)
        }

    }

    /**
     * Get button level
     */
    protected fun getButtonLevel(button : GifImageButton): ModuleRateLevelType {
        // Maps a list position p to values()[p + 1]; for example, the second button (index 1)
        // gives values()[2]. A button not in the list gives indexOf -1, which maps to values()[0].
        return ModuleRateLevelType.values()[mImageButtonList.indexOf(button) + 1]
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // Each listener captures its own position, so tapping a button or its label selects the
        // same level.
        mImageButtonList.forEachIndexed { index, button ->
            button.setOnClickListener { onItemSelected(index) }
        }
        mTextViewList.forEachIndexed { index, textView ->
            textView.setOnClickListener { onItemSelected(index) }
        }
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        // Setting null removes the listeners added in registerToObservables, so the views no
        // longer call back into this page.
        mImageButtonList.forEach { it.setOnClickListener(null) }
        mTextViewList.forEach { it.setOnClickListener(null) }
    }

    /**
     * Init emoticone levels resources
     */
    protected abstract fun initImageResources(resourceIdList: List<Int>)

    /**
     * Get default item width (oriiginal size)
     */
    protected abstract val mDefaultWidthSize: Int

    /**
     * Get default item height (original size)
     */
    protected abstract val mDefaultHeightSize: Int

    /*
     * Get selected item width
     */
    protected abstract val mSelectedWidthSize: Int

    /**
     * Get selected item height
     */
    protected abstract val mSelectedHeightSize: Int


    /**
     * To notify listener
     */
    protected abstract fun notifyListeners(index : Int)
}
