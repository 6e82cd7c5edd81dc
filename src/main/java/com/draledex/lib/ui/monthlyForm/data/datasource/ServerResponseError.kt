/*
 * Error codes that the form-push implementation puts into its PushedData errors.
 */
package com.draledex.lib.ui.monthlyForm.data.datasource

internal enum class ServerResponseError(val code: Int) {
    PF_UNEXPECTED_ERROR(10000),
    PF_FORM_ALREADY_SUBMITTED(409),
    PF_UNKNOWN(-1)
}
