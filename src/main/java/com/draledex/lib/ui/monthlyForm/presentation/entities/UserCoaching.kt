/*
 * Part of the form data that carries the user's coaching answers.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserCoaching: MonthlyFormData {
  val coaching: Coaching
}
