/*
 * Declares the rating dialog's view. It binds the shared LiveData of the rating being edited, has
 * its own initialize, release and destroy steps and its own saved state, and reports page scrolls
 * and the done and cancel clicks to its listeners.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc

import android.os.Bundle

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

/**
 * The rating dialog's view: the rating pages and their navigation.
 */
interface RatingViewMvc : ObservableViewMvc<RatingViewMvc.Listener> {

    interface Listener {
        fun onCancelButtonClick()
        fun onDurationScrolled()
        fun onSatisfactionScrolled()
        fun onDifficultyScrolled()
        fun onCommentScrolled()
        fun onDoneButtonClick()
    }

    fun bindData(data: MutableLiveData<Data<RatingModule>>)
    fun initialize()
    fun release()
    fun destroy()
    fun onBackPressed(): Boolean

    fun onSaveInstanceState(bundle: Bundle)
    fun onRestoreInstanceState(bundle: Bundle)
}
