/*
 * Marks monthly form data that carries a formateur rating.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingFormateur : MonthlyFormData {
    val formateurRating: FormateurRating
}
