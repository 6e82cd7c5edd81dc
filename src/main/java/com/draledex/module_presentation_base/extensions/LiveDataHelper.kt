/*
 * Top-level functions, for Java callers, that post a Data to a MutableLiveData as loading, success
 * or error. Unlike the extension forms, success may carry no value, and every error form carries a
 * source. An error may also keep data alongside its Error message.
 */
@file:JvmName("LiveDataHelper")

package com.draledex.module_presentation_base.extensions

import androidx.lifecycle.MutableLiveData
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.Error
import com.draledex.module_presentation_base.livedata.SourceData

/**
 * These post their value, so they may be called from any thread.
 */
fun <T> setLoading(liveData: MutableLiveData<Data<T>>) {
    liveData.postValue(Data(DefaultDataStatus.LOADING))
}

/**
 * Success with only a source; the value stays null.
 */
fun <T> setSuccess(liveData: MutableLiveData<Data<T>>, source: SourceData) {
    liveData.postValue(Data(DefaultDataStatus.SUCCESS, null, null, source))
}

fun <T> setSuccess(liveData: MutableLiveData<Data<T>>, data: T?, source: SourceData) {
    liveData.postValue(Data(DefaultDataStatus.SUCCESS, data, null, source))
}

/**
 * Error with a message but no data.
 */
fun <T> setError(liveData: MutableLiveData<Data<T>>, message: String?, source: SourceData) {
    liveData.postValue(Data(DefaultDataStatus.ERROR, null, Error(message), source))
}

fun <T> setError(liveData: MutableLiveData<Data<T>>, data: T?, message: String?, source: SourceData) {
    liveData.postValue(Data(DefaultDataStatus.ERROR, data, Error(message), source))
}
