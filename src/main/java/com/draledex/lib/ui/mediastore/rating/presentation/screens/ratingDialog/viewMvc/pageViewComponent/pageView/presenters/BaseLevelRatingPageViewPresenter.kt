/*
 * Shared presenter logic for pages with four level buttons. Subclasses supply the view, the title,
 * the level texts, and which field of the rating they read and write. initViewMvc must run first,
 * since every colour lookup reads the context it stores. bindData keeps the shared LiveData and
 * shows its current level. A button choice writes the level into that rating and animates the
 * background from the old colour to the new one. Button index i maps to level ordinal i + 1,
 * because ordinal 0 is MRT_NONE.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper.ModuleRateLevelType
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.rating.BaseRatingPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

/**
 * Shared presenter of the pages with four level buttons. The chosen level is written into the
 * bound rating; with a coloured background, the page takes the level's colour.
 */
abstract class BaseLevelRatingPageViewPresenter<Events : RatingPageEvents>(
    private val mColoredBackground: Boolean
) : BaseObservable<Events>(), PageViewPresenter<MutableLiveData<Data<RatingModule>>, Events> {

    /**
     * Set by initViewMvc and cleared by destroy. getBackgroundColor reads it with !!, so it throws
     * if called before initViewMvc or after destroy.
     */
    private var mContext: Context? = null
    private var mViewMvc: BaseRatingPageViewMvc<Events>? = null
    private var mLiveData: MutableLiveData<Data<RatingModule>>? = null

    override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): BaseRatingPageViewMvc<Events> {
        // A second call destroys the earlier view before building a new one.
        mViewMvc?.destroy()
        mContext = layoutInflater.context

        val mvc = createViewMvc(layoutInflater, container)
        @Suppress("UNCHECKED_CAST")
        mvc.registerListener(this as Events)
        mvc.setTitle(mContext!!.getString(getTitleId()))
        val texts = HashMap<Int, String>()
        // Texts are keyed by level ordinal, so the first text gets key 1 (MRT_VERY_UNSATISFIED)
        // and key 0 (MRT_NONE) gets none.
        getLevelTextIds().forEachIndexed { index, id ->
            texts[index + 1] = mContext!!.getString(id)
        }
        mvc.setTextLevelResources(texts)
        // Starts on the not-rated colour; bindData repaints it once a rating is there.
        mvc.setBackgroundColor(getBackgroundColor(ModuleRateLevelType.MRT_NONE))
        mViewMvc = mvc
        return mvc
    }

    override fun bindData(data: MutableLiveData<Data<RatingModule>>) {
        mLiveData = data
        // The LiveData is stored before the check, so with no value or no data the view is left as
        // it is but later choices still reach the rating.
        val level = data.value?.data?.let { getLevel(it) } ?: return
        // The button index is the ordinal minus one, e.g. MRT_SATISFIED (ordinal 3) selects index
        // 2, and MRT_NONE gives -1.
        mViewMvc?.setItemIndex(level.ordinal - 1)
        mViewMvc?.setBackgroundColor(getBackgroundColor(level))
    }

    override fun onAttached(dataObject: Any?) {
        mViewMvc?.initialize()
    }

    override fun onDetached() {
        mViewMvc?.release()
    }

    /**
     * Unregisters before destroying the view and clears every reference. A later bindData stores
     * the data but draws nothing until initViewMvc runs again.
     */
    override fun destroy() {
        @Suppress("UNCHECKED_CAST")
        mViewMvc?.unregisterListener(this as Events)
        mViewMvc?.destroy()
        mViewMvc = null
        mContext = null
        mLiveData = null
    }

    /**
     * index 0 to 3 gives the levels MRT_VERY_UNSATISFIED to MRT_VERY_SATISFIED.
     */
    protected fun onLevelSelected(index: Int) {
        // Index 0 maps to ordinal 1, so MRT_NONE can never be chosen here, and an index above 3
        // throws.
        val level = ModuleRateLevelType.values()[index + 1]
        val rating = mLiveData?.value?.data ?: return
        // The old colour is read before putLevel overwrites the level, so the animation starts
        // from what was shown. The rating is changed in place, so LiveData observers are not
        // notified.
        val previousColor = getBackgroundColor(getLevel(rating))
        putLevel(rating, level)
        mViewMvc?.setSmoothBackgroundColor(previousColor, getBackgroundColor(level))
    }

    private fun getBackgroundColor(level: ModuleRateLevelType): Int {
        // Without a coloured background, every level gets the default colour.
        val colorId = if (!mColoredBackground) R.color.rating_background_default else when (level) {
            ModuleRateLevelType.MRT_NONE -> R.color.rating_background_default
            ModuleRateLevelType.MRT_VERY_UNSATISFIED -> R.color.rating_background_level1
            ModuleRateLevelType.MRT_UNSATISFIED -> R.color.rating_background_level2
            ModuleRateLevelType.MRT_SATISFIED -> R.color.rating_background_level3
            ModuleRateLevelType.MRT_VERY_SATISFIED -> R.color.rating_background_level4
        }
        return ContextCompat.getColor(mContext!!, colorId)
    }

    protected abstract fun createViewMvc(inflater: LayoutInflater, container: ViewGroup): BaseRatingPageViewMvc<Events>
    protected abstract fun getTitleId(): Int

    /**
     * The texts of the four levels, from the lowest to the highest.
     */
    protected abstract fun getLevelTextIds(): List<Int>
    protected abstract fun getLevel(rating: RatingModule): ModuleRateLevelType
    protected abstract fun putLevel(rating: RatingModule, level: ModuleRateLevelType)
}
