/*
 * Result of a fetch: status, nullable payload, optional error and data source.
 */
package com.draledex.lib.ui.monthlyForm.data

data class RequestedData<DataType>(val status: Status, val data: DataType?, val error: Error? = null, val sourceData: SourceData = SourceData.SD_UNKNOWN)
