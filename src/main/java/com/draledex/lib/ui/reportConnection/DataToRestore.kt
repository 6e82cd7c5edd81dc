package com.draledex.lib.ui.reportConnection

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the report connection view saves in its Bundle: the shown texts and the loader state.
 */
@Parcelize
data class DataToRestore(
    val appDuration: String?,
    val notSyncedDuration: String?,
    val lastSyncDate: String?,
    val loaderState: ReportConnectionViewMvc.RCLoaderState
) : Parcelable
