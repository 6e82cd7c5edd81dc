/*
 * Presenter base for one rating page of a monthly form. It builds a rating view, shows the rating
 * held in a bound LiveData, and writes each rating the user picks back into that data. Subclasses
 * supply the title and subtitle, plus the two mappings between their data type and a
 * MonthlyFormRateLevel, so the same view logic serves every rated field. initViewMvc must run
 * before bindData, because bindData dereferences the view and the context with !!.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormData
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormRateLevel
import com.draledex.lib.ui.monthlyForm.presentation.entities.levelToString
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.RatingMonthlyFormViewMvc
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.RatingMonthlyFormViewMvcImpl
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

abstract class BaseRatingMonthlyFormPageViewPresenter<DataType: MonthlyFormData, Event: PageEvents>: BaseObservable<Event>(),
    PageViewPresenter<MutableLiveData<Data<DataType>>, Event>,
    RatingMonthlyFormViewMvc.Listener {

    protected var context: Context? = null
    protected var viewMvc: RatingMonthlyFormViewMvc? = null
    /**
     * Set only by bindData when the LiveData holds a non-null Data with non-null data. Until then,
     * rating changes update the view but are not stored.
     */
    protected var mLiveData: MutableLiveData<Data<DataType>>? = null

    override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): RatingMonthlyFormViewMvc {
        // A repeat call destroys the earlier view before building a new one, so the presenter
        // never holds two views.
        if (viewMvc != null) {
            viewMvc?.destroy()
            viewMvc = null
        }

        context = layoutInflater.context

        val mvc = RatingMonthlyFormViewMvcImpl(layoutInflater, container)
        mvc.registerListener(this)
        mvc.setTitle(getTitleStr())
        mvc.setSubtitle(getSubtitleStr())
        // The view starts in the unrated state, with the level text hidden and the helper text
        // shown. This matches what bindData shows for MFL_NONE.
        mvc.setRateValue(MonthlyFormRateLevel.MFL_NONE.ordinal)
        mvc.setRateTextLevel(MonthlyFormRateLevel.MFL_NONE.levelToString(context!!))
        mvc.setRateTextLevelVisibility(false, false)
        mvc.setHelperText("Vous devez noter avec un minimum de 1 étoile jusqu'à 5 étoiles")
        mvc.setHelperVisibility(true, false)
        viewMvc = mvc

        return viewMvc!!
    }

    override fun bindData(data: MutableLiveData<Data<DataType>>) {
        // Empty input is ignored: if the LiveData has no value or no data, the view and mLiveData
        // keep their previous state.
        if (data.value != null && data.value!!.data != null) {
            mLiveData = data
            val level = getLevelFromData(data.value!!.data!!)

            viewMvc!!.setRateValue(level.ordinal)
            viewMvc!!.setRateTextLevel(level.levelToString(context!!))
            // Any level whose ordinal is above MFL_NONE counts as rated, so its text shows and the
            // helper hides. MFL_NONE does the opposite.
            viewMvc!!.setRateTextLevelVisibility(level.ordinal > MonthlyFormRateLevel.MFL_NONE.ordinal, false)
            viewMvc!!.setHelperVisibility(level.ordinal == MonthlyFormRateLevel.MFL_NONE.ordinal, false)
        }
    }

    override fun destroy() {
        viewMvc?.unregisterListener(this)
        viewMvc?.destroy()
        viewMvc = null
        context = null
        mLiveData = null
    }

    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    override fun onRatingValueChanged(value: Int) {
        val type = MonthlyFormRateLevel.getRateTypeFromInt(value)

        viewMvc?.let {
            it.setRateTextLevel(type.levelToString(context!!))
            it.setHelperVisibility(type.ordinal == MonthlyFormRateLevel.MFL_NONE.ordinal, false)
            it.setRateTextLevelVisibility(type.ordinal > MonthlyFormRateLevel.MFL_NONE.ordinal, false)
        }

        mLiveData?.let {
            // The level is written into the data object in place, and no new value is posted to
            // the LiveData. The !! require that value and data are still non-null at this moment.
            putLevelInData(it.value!!.data!!, MonthlyFormRateLevel.getRateTypeFromInt(value))
        }
    }

    protected abstract fun getTitleStr() : String
    protected abstract fun getSubtitleStr() : String
    abstract fun getLevelFromData(data: DataType) : MonthlyFormRateLevel
    abstract fun putLevelInData(data: DataType, levelType: MonthlyFormRateLevel)
}
