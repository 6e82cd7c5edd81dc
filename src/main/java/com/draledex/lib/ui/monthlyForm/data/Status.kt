/*
 * Result status; repositories map SUCCESS, FAILED and ERROR to NONE, SERVER and UNKNOWN.
 */
package com.draledex.lib.ui.monthlyForm.data

enum class Status{
    SUCCESS,
    FAILED,
    ERROR,
}
