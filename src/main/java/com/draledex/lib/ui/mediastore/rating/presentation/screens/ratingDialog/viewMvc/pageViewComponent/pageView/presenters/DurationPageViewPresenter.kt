/*
 * Drives the time-spent page. initViewMvc builds either a slider view or a pad-picker view, both
 * capped by mMaxHoursDuration, and subscribes to it. bindData keeps the live data and shows the
 * bound rating's time as total minutes. When the user changes the value, the hours and minutes are
 * written into the RatingModule held by the live data and then passed on to this presenter's
 * listeners. The view has to exist before bindData, because binding only updates a view that is
 * already set. destroy drops both the view and the live data.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.presenters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.DurationPageEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.DurationPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.PadPickerDurationPageViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.viewMvc.duration.SliderDurationPageViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_features_base.utils.TimeDurationUtil
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

/**
 * The time-spent page, with a slider or a pad picker; the time goes into the bound rating.
 */
class DurationPageViewPresenter(
    private val mUseSlider: Boolean,
    private val mMaxHoursDuration: Int
) : BaseObservable<DurationPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<RatingModule>>, DurationPageEvents>, DurationPageEvents {

    private var mViewMvc: DurationPageViewMvc? = null
    private var mLiveData: MutableLiveData<Data<RatingModule>>? = null

    override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): DurationPageViewMvc {
        // Stops listening to any view from an earlier call, so only the newest view feeds
        // onDurationValueChanged.
        mViewMvc?.unregisterListener(this)
        val mvc = if (mUseSlider)
            SliderDurationPageViewMvc(layoutInflater, container, TimeDurationUtil(), mMaxHoursDuration)
        else
            PadPickerDurationPageViewMvc(layoutInflater, container, TimeDurationUtil(), mMaxHoursDuration)
        mvc.registerListener(this)
        mViewMvc = mvc
        return mvc
    }

    override fun bindData(data: MutableLiveData<Data<RatingModule>>) {
        mLiveData = data
        // With no value or no rating yet, the live data is still kept but nothing is shown. Edits
        // made in that state are dropped by onDurationValueChanged until a rating is present.
        val rating = data.value?.data ?: return
        // Converts to minutes; for example, 2 h 15 min gives 2 * 60 + 15 = 135. notify false keeps
        // this load from coming back as a user change.
        mViewMvc?.setDuration(rating.mHoursSpent * 60 + rating.mMinutesSpent, false)
    }

    override fun onAttached(dataObject: Any?) {
    }

    override fun onDetached() {
    }

    override fun destroy() {
        mViewMvc?.unregisterListener(this)
        mViewMvc = null
        mLiveData = null
    }

    override fun onDurationValueChanged(hours: Int, minutes: Int) {
        // The rating object is changed in place; the live data is not given a new value.
        mLiveData?.value?.data?.let {
            it.mHoursSpent = hours
            it.mMinutesSpent = minutes
        }
        getListeners().forEach { it.onDurationValueChanged(hours, minutes) }
    }
}
