/*
 * Bundles a loaded value with its status, optional error and origin source.
 */
package com.draledex.module_presentation_base.livedata

data class Data<RequestData>(
    var responseType: DataStatus,
    var data: RequestData? = null,
    var error: Error? = null,
    var source: SourceData = SourceData.SD_UNKNOWN
)
