package com.draledex.lib.ui.assiduityTracking.presentation.rules

interface FormattedDate {

    /**
     * The date as shown to the user.
     */
    val value: String
}
