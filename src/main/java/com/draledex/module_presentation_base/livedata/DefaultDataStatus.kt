package com.draledex.module_presentation_base.livedata

/**
 * Here, SUCCESS is used to indicate loading of data succeeded.
 * And, ERROR to indicate that loading data failed.
 * And, LOADING to indicate that data is still loading.
 */
enum class DefaultDataStatus : DataStatus {
    /**
     * Enums can only implement interfaces, so other status enums can share DataStatus.
     */
    SUCCESS, ERROR, LOADING
}
