/*
 * Failure kinds a fetch can report, mapped to a status by the repository.
 */
package com.draledex.lib.ui.internalRules.data

enum class FetchErrorType : ErrorType {
    FET_SERVER_ERROR,
    FET_UNKNOWN_ERROR
}
