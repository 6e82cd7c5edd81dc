/*
 * Adds GIF animation to the four-level satisfaction rating page built by
 * SatisfactionRatingPageViewMvc, with a GIF as each level button's background. When an item is
 * selected, its GIF plays and its button is remembered. initialize restarts that GIF and release
 * stops it. resetButtonStatus halts a button's GIF and returns it to the frame its level showed
 * when the object was built. destroy forgets the remembered button before the parent is torn down.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.satisfaction

import android.view.LayoutInflater
import android.view.ViewGroup

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_NONE
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_SATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_UNSATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_VERY_SATISFIED
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType.MRT_VERY_UNSATISFIED
import com.studilib.R

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageButton

class AnimSatisfactionRatingPageViewMvc(inflater: LayoutInflater, container: ViewGroup?, resourceIdList: List<Int>) :
    SatisfactionRatingPageViewMvc(inflater, container, resourceIdList) {
    private var mSelectedGifImageButton: GifImageButton? = null
    /**
     * Each size is read from a GIF-specific dimension resource, and toInt drops the fractional
     * pixel part.
     */
    override val mSelectedHeightSize: Int = super.context.resources.
            getDimension(R.dimen.ic_rating_gif_selected_height).toInt()
    override val mDefaultHeightSize: Int = super.context.resources.
            getDimension(R.dimen.ic_rating_gif_default_height).toInt()
    override val mSelectedWidthSize: Int = super.context.resources.
            getDimension(R.dimen.ic_rating_gif_selected_width).toInt()
    override val mDefaultWidthSize: Int = super.context.resources.
            getDimension(R.dimen.ic_rating_gif_default_width).toInt()




    // Initial frame of each GIF, restored when a button is reset
    private val mLevel1DefaultPosition = (mLevel1RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel2DefaultPosition = (mLevel2RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel3DefaultPosition = (mLevel3RatingImage.background as GifDrawable).currentFrameIndex
    private val mLevel4DefaultPosition = (mLevel4RatingImage.background as GifDrawable).currentFrameIndex


    /**
     * Ids at positions 0, 1, 2 and 3 set the backgrounds of levels 1 through 4. A list with fewer
     * than four ids throws IndexOutOfBoundsException.
     */
    override fun initImageResources(resourceIdList: List<Int>) {
        mLevel1RatingImage.setBackgroundResource(resourceIdList[0])
        mLevel2RatingImage.setBackgroundResource(resourceIdList[1])
        mLevel3RatingImage.setBackgroundResource(resourceIdList[2])
        mLevel4RatingImage.setBackgroundResource(resourceIdList[3])

        // Each GifImageButton keeps its animation position when its view state is saved and
        // restored.
        mLevel1RatingImage.setFreezesAnimation(true)
        mLevel2RatingImage.setFreezesAnimation(true)
        mLevel3RatingImage.setFreezesAnimation(true)
        mLevel4RatingImage.setFreezesAnimation(true)

    }

    /**
     * The parent's selection handling runs before the chosen button's GIF is started.
     */
    override fun selectItem(index: Int) {
        super.selectItem(index)

        // Remembered so that initialize and release can act on this GIF later without the index.
        mSelectedGifImageButton = mImageButtonList[index] as GifImageButton
        ((mImageButtonList[index]!! as GifImageButton).background as GifDrawable).start()


    }

    override fun initialize() {
        super.initialize()
        // Without a prior selection the reference is null and nothing starts.
        mSelectedGifImageButton?.let { (it.background as GifDrawable).start() }
    }

    override fun release() {
        super.release()
        mSelectedGifImageButton?.let { (it.background as GifDrawable).stop() }
    }

    override fun resetButtonStatus(button: GifImageButton) {
        super.resetButtonStatus(button)
        (button.background  as GifDrawable).stop()
        // Stopping before the seek leaves the GIF resting on the recorded frame instead of
        // animating onward. MRT_VERY_UNSATISFIED through MRT_VERY_SATISFIED use the frames of
        // levels 1 through 4. MRT_NONE is rejected with a RuntimeException.
        when (getButtonLevel(button)) {
            MRT_VERY_UNSATISFIED -> (button.background as GifDrawable).seekToFrame(mLevel1DefaultPosition)
            MRT_UNSATISFIED -> (button.background as GifDrawable).seekToFrame(mLevel2DefaultPosition)
            MRT_SATISFIED -> (button.background as GifDrawable).seekToFrame(mLevel3DefaultPosition)
            MRT_VERY_SATISFIED -> (button.background as GifDrawable).seekToFrame(mLevel4DefaultPosition)
            MRT_NONE -> throw RuntimeException("**** Error - resetButtonStatus() : Button level CAN'T BE: $MRT_NONE")
        }
    }

    override fun destroy() {
        // Set to null ahead of super.destroy, so a later initialize or release skips the GIF.
        mSelectedGifImageButton = null
        super.destroy()
    }

}
