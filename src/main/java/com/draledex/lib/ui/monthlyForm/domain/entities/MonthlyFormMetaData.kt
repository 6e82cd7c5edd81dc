/*
 * Pairs a show-form flag with the current release's id and version.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

data class MonthlyFormMetaData(
    val showForm: Boolean,
    val currentReleasedForm: MonthlyFormRelease,
)
