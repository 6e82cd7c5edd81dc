package com.draledex.belvonex.uploaderManager.presentation

import belvonex.loaderManager.validation.Validator

/**
 * Validation d'un document Upload
 * caractéristiques: Format et Taille Min / Max
 */
class UploadFileValidity(status: Validator.ValidityStatus, cause: Validator.RejectionCause) : Validator.Validity {
    /** Validity
     * - if document hasn't valid format
     * - if document exceeds maximun size
     * - if document is below minimun size
     * - if document file is null, not found or not a file
     */
    enum class UploadRejectionCause : Validator.RejectionCause {
        /**
         * Goes with the VALID status; every other value goes with REJECTED.
         */
        NONE,
        NULL_FILE,
        FILE_NOT_FOUND,
        NOT_A_FILE,
        MAX_SIZE_LIMIT,
        MIN_SIZE_LIMIT,
        FORBIDDEN_FILE_FORMAT,
        UNKNOWN
    }

    override val status: Validator.ValidityStatus get() = statusData

    override val cause: Validator.RejectionCause get() = causeData

    // -- Data --------------------------------------------------------------------------------------

    private val statusData = status
    /**
     * Status and cause are fixed at construction and returned unchanged by the getters.
     */
    private val causeData = cause
}
