/*
 * Origin of a result; SD_UNKNOWN is the default in RequestedData and PushedData.
 */
package com.draledex.lib.ui.monthlyForm.data

enum class SourceData{
    SD_UNKNOWN,
    SD_REMOTE,
    SD_DATABASE,
    SD_CACHE,
}
