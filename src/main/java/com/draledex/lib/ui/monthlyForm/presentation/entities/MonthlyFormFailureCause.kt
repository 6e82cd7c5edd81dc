/*
 * Possible causes attached to a failed monthly form result.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
enum class MonthlyFormFailureCause: Parcelable {
  UNKNOWN,
  SERVER,
  CONNECTIVITY;
}
