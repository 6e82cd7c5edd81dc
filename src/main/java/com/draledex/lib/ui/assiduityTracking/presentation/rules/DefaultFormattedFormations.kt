/*
 * Joins the names with ", " once, at construction, so ["A", "B"] becomes "A, B".
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

data class DefaultFormattedFormations(private val list: List<String>) : FormattedFormations {

    override val value: String = list.joinToString(SEPARATOR)

    companion object {
        private const val SEPARATOR = ", "
    }
}
