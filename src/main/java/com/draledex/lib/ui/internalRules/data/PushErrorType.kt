/*
 * Push outcomes, including PET_NONE for success, mapped to PushData by the repository.
 */
package com.draledex.lib.ui.internalRules.data

enum class PushErrorType : ErrorType{
    PET_NONE, PET_ALREADY_SUBMITTED, PET_SERVER_ERROR, PET_UNKNOWN_ERROR
}
