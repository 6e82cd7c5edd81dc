package com.draledex.lib.ui.monthlyForm.data

/**
 * With a null error, mapToDomain reports ServerResponseError.PF_UNKNOWN's code.
 */
data class PushedData(val status: Status, val error: Error? = null, val sourceData: SourceData = SourceData.SD_UNKNOWN)
