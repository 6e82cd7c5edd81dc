package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

//
// Result of the monthly form flow. Can be :
//
// - SUCCESS, the user validates the monthly form.
//
// - FAILED, with an optional failure cause.
//
// - CANCELLED, the flow is cancelled.
//
@Parcelize
data class MonthlyFormEvent(val state: MonthlyFormState, val cause: MonthlyFormFailureCause?) : Parcelable
