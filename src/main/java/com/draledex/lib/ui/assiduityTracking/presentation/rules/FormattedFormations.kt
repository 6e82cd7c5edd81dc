package com.draledex.lib.ui.assiduityTracking.presentation.rules

interface FormattedFormations {

    /**
     * The formation names as one line of text.
     */
    val value: String
}
