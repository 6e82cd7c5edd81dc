/*
 * Names a released form by id and version; being a data class, it compares by value.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

data class MonthlyFormRelease(
    val id: Int,
    val version: Int,
)
