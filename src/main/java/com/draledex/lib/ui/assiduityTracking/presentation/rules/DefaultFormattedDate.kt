/*
 * Formats a Date as dd/MM/yyyy text once, at construction, using the device's default locale and
 * time zone.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

import java.text.SimpleDateFormat
import java.util.Date

data class DefaultFormattedDate(private val date: Date) : FormattedDate {

    /**
     * Computed eagerly, so later changes to the default time zone don't change this text.
     */
    override val value: String = formatDate(date)

    companion object {
        private const val DATE_FORMAT_PATTERN = "dd/MM/yyyy"
    }

    private fun formatDate(date: Date): String {
        return SimpleDateFormat(DATE_FORMAT_PATTERN).format(date)
    }
}
