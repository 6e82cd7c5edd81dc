/*
 * Marks monthly form data that carries a contenu rating.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingContenu : MonthlyFormData {
    val contenuRating: ContenuRating
}
