/*
 * Marker subtype of MonthlyFormData that adds no members.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

interface UserConclusion: MonthlyFormData
