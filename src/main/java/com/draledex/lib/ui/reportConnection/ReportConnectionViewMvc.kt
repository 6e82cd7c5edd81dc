/*
 * Declares what the report-connection view offers its controller: showing the formatted figures,
 * switching a four-value loader state, saving and restoring state, and reporting sync-button
 * clicks to registered listeners.
 */
package com.draledex.lib.ui.reportConnection

import android.os.Bundle
import android.os.Parcelable

import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

import kotlinx.parcelize.Parcelize

interface ReportConnectionViewMvc : ObservableViewMvc<ReportConnectionViewMvc.ReportConnectionViewMvcListener> {

    interface ReportConnectionViewMvcListener {
        fun onSyncButtonClicked()
    }

    /**
     * Parcelable so the loader state can be stored in a Bundle.
     */
    @Parcelize
    enum class RCLoaderState : Parcelable {
        NOT_SET, LOADING, SUCCESS, FAILURE
    }

    fun onResume()
    fun bindData(currentReportConnection: CurrentReportConnection)
    fun setLoaderState(state: RCLoaderState)

    fun onRestoreInstanceState(bundle: Bundle)
    fun onSaveInstanceState(bundle: Bundle)
}
