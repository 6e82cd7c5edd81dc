/*
 * Pairs an id with a mutable isEnabled flag that may be null.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

data class CoachContact(
    val id: Int,
    var isEnabled: Boolean?
)
