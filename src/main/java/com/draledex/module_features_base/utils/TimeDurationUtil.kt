package com.draledex.module_features_base.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Splits a duration in milliseconds into its units.
 */
class TimeDurationUtil {

    fun hoursOf(durationMillis: Long): Int = TimeUnit.MILLISECONDS.toHours(durationMillis).toInt()

    /**
     * Minutes left once the whole hours are taken out: 75 minutes give 15.
     */
    fun minutesInHourOf(durationMillis: Long): Int = (minutesOf(durationMillis) % 60)

    /**
     * Whole minutes of the duration: 75 minutes give 75.
     */
    fun minutesOf(durationMillis: Long): Int = TimeUnit.MILLISECONDS.toMinutes(durationMillis).toInt()

    /**
     * "HH:MM:SS", for example 3723000 gives "01:02:03".
     */
    fun formatHoursMinutesSeconds(durationMillis: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60
        return String.format(Locale.FRANCE, "%02d:%02d:%02d", hoursOf(durationMillis), minutesInHourOf(durationMillis), seconds)
    }
}
