/*
 * Bundles a form's id, version, collected answers and source details.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

class MonthlyForm(
    val id: Int,
    val version: Int,
    val answers: MonthlyFormAnswers,
    val sourceInfo: MonthlyFormSource,
)
