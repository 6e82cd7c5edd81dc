/*
 * Extension forms that post a Data with a status to a MutableLiveData: loading with nothing else,
 * success with its value and source, and error with an Error message and no data.
 */
package com.draledex.module_presentation_base.extensions

import androidx.lifecycle.MutableLiveData
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData

/**
 * These post their value, so they may be called from any thread.
 */
fun <T> MutableLiveData<Data<T>>.setLoading() {
    // Because the value is posted, a later post before the main thread runs replaces this one, so
    // observers may never see loading.
    postValue(Data(DefaultDataStatus.LOADING))
}

fun <T> MutableLiveData<Data<T>>.setSuccess(data: T, source: SourceData) {
    postValue(Data(DefaultDataStatus.SUCCESS, data, null, source))
}

fun <T> MutableLiveData<Data<T>>.setError(message: String?) {
    // The error carries no source, unlike success.
    postValue(Data(DefaultDataStatus.ERROR, null, Error(message)))
}
