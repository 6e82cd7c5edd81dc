package com.draledex.lib.ui.assiduityTracking.presentation.rules

import java.util.concurrent.TimeUnit

class DefaultDurationGenerator : DurationGenerator {

    /**
     * Example: 9,000,000 ms gives 2 h 30 min. The hours are capped at Int.MAX_VALUE, which a
     * project with no remaining day reaches.
     */
    override fun fromMillis(millis: Long): Duration {
        val hours = TimeUnit.MILLISECONDS.toHours(millis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(millis - TimeUnit.HOURS.toMillis(hours))
        return Duration(hours.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(), minutes.toInt())
    }
}
