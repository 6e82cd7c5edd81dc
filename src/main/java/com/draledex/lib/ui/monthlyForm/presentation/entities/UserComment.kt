/*
 * Part of the form data that carries the user's comment.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserComment: MonthlyFormData {
  val comment: Comment
}
