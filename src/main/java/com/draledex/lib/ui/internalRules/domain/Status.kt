/*
 * Outcome values shared by FetchData, PushData and the use case's push result.
 */
package com.draledex.lib.ui.internalRules.domain

internal enum class Status {
    IRS_SUCCESS,
    IRS_FAILED,
    IRS_ERROR
}
