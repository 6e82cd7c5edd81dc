/*
 * Marks monthly form data that carries an accueil rating.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingAccueil : MonthlyFormData {
    val accueilRating: AccueilRating
}
