package com.draledex.lib.ui.monthlyForm.presentation.entities

/**
 * Form data that also carries an AccueilRating for the accueil section.
 */
internal interface UserRatingAccueil : MonthlyFormData {
    val accueilRating: AccueilRating
}
