/*
 * Response codes that the push data source maps to specific error types.
 */
package com.draledex.lib.ui.internalRules.datasource

enum class ServerResponseError(val code: Int){
    SRE_UNEXPECTED_ERROR(10000),
    SRE_ALREADY_SUBMITTED(400)
}
