/*
 * Marks monthly form data that carries a tools rating.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserRatingTools : MonthlyFormData {
    val toolsRating: ToolsRating
}
