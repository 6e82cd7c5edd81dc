/*
 * Marks monthly form data that carries an accompagnement rating.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingAccompagnement : MonthlyFormData {
    val accompagnementRating: AccompagnementRating
}
