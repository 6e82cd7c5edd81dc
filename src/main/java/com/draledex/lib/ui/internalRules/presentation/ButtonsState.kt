package com.draledex.lib.ui.internalRules.presentation

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * State of the OK button kept across recreation. The default is the state before the switch is
 * checked.
 */
@Parcelize
data class ButtonsState(
    val isEnabled: Boolean = false,
    val isClickable: Boolean = true,
    val isLoading: Boolean = false
) : Parcelable
