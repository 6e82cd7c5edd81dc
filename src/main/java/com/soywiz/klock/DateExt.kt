/*
 * Converts between java.util.Date and DateTime through Unix milliseconds.
 */
package com.soywiz.klock

import java.util.Date
import kotlin.DeprecationLevel
import kotlin.ReplaceWith

/**
 * HIDDEN keeps both functions in bytecode but out of reach for Kotlin source.
 */
@Deprecated("", ReplaceWith("", "com.soywiz.klock.jvm.toDateTime"), level = DeprecationLevel.HIDDEN)
fun Date.toDateTime() = DateTime(time)
@Deprecated("", ReplaceWith("", "com.soywiz.klock.jvm.toDate"), level = DeprecationLevel.HIDDEN)
fun DateTime.toDate() = Date(unixMillisLong)
