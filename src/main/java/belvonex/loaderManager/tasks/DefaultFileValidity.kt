/*
 * Provides a validity result that defaults to VALID with no rejection cause.
 */
package belvonex.loaderManager.tasks

import belvonex.loaderManager.validation.Validator

class DefaultFileValidity(
    override val status: Validator.ValidityStatus = Validator.ValidityStatus.VALID,
    override val cause: Validator.RejectionCause = DefaultRejectionCause.NONE
) : Validator.Validity {

    enum class DefaultRejectionCause : Validator.RejectionCause {
        /**
         * Sole cause value, meaning nothing was rejected.
         */
        NONE
    }

}
