/*
 * Outcome of the monthly form flow: failed, cancelled or succeeded.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class MonthlyFormState: Parcelable {
  FAILED,
  CANCELLED,
  SUCCESS;
}
