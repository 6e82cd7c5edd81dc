package com.draledex.lib.ui.reportConnection

/**
 * Texts shown by the report connection dialog, already formatted.
 */
data class CurrentReportConnection(
    val appDuration: String,
    val notSyncedDuration: String,
    val lastSyncDate: String
)
