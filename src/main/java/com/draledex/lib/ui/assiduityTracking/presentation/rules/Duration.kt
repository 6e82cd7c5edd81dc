package com.draledex.lib.ui.assiduityTracking.presentation.rules

/**
 * A duration split into whole hours and the minutes left over.
 */
data class Duration(val hours: Int, val minutes: Int)
