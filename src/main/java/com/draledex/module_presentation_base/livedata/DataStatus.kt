package com.draledex.module_presentation_base.livedata

/**
 * Status of a Data; implemented by status enums such as DefaultDataStatus.
 */
interface DataStatus
