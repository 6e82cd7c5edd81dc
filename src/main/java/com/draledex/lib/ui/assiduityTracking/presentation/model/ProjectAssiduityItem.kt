/*
 * Immutable row model for one project in the assiduity list, filled by mapToProjectAssiduityItem;
 * as a data class it compares by all seven fields.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.model

import com.draledex.lib.ui.assiduityTracking.presentation.rules.AssiduityStatusColor
import com.draledex.lib.ui.assiduityTracking.presentation.rules.FormattedDate

data class ProjectAssiduityItem(
    val projectId: Int,
    val progressionInPercent: Int,
    val assiduityStatusColor: AssiduityStatusColor,
    val remainingDays: Int,
    val beginDate: FormattedDate,
    val endDate: FormattedDate,
    val isProjectClosed: Boolean
)
