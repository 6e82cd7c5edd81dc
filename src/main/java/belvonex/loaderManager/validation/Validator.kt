package belvonex.loaderManager.validation

/**
 * Checks a task's data before the task starts.
 */
interface Validator<DataType> {

    /**
     * A null validity counts as valid.
     */
    fun validate(data: DataType): Validity?

    interface Validity {
        val status: ValidityStatus
        val cause: RejectionCause
    }

    enum class ValidityStatus {
        VALID,
        REJECTED
    }

    /**
     * Why a validator rejected the data; each validator has its own causes.
     */
    interface RejectionCause
}
