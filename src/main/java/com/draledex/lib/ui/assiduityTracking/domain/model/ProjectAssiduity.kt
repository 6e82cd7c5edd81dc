/*
 * Pairs a project with its hours spent, remaining days and expected hours.
 */
package com.draledex.lib.ui.assiduityTracking.domain.model

data class ProjectAssiduity(
    val project: Project,
    val timeSpentInHours: Float,
    val remainingTimeInDays: Int,
    val expectedProgressionInHours: Float
)
