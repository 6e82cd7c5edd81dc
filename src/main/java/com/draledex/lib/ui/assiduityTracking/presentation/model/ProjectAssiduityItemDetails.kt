/*
 * Immutable model for the project details view, filled by mapToProjectAssiduityItemDetails.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.model

import com.draledex.lib.ui.assiduityTracking.presentation.rules.Duration
import com.draledex.lib.ui.assiduityTracking.presentation.rules.FormattedFormations

/**
 * The hour figures are whole Ints. isProjectCompleted and isProjectClosed come from separate rule
 * queries, so each is set on its own.
 */
data class ProjectAssiduityItemDetails(
    val projectId: Int,
    val formations: FormattedFormations,
    val financer: String,
    val contractualDurationInHours: Int,
    val progressDurationInHours: Int,
    val expectedProgressionInHours: Int,
    val dailyProgressDuration: Duration,
    val isProjectCompleted: Boolean,
    val isProjectClosed: Boolean
)
