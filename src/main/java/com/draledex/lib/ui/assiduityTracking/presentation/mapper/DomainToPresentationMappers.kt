/*
 * Converts a domain ProjectAssiduity into the two presentation models, a list row and a details
 * view, using extension functions. Every derived figure comes from the ProjectRules argument, so
 * the mappers hold no state and do no arithmetic of their own. Those figures are progression,
 * assiduity, expected hours, daily duration, progress state and project state. Dates, formations
 * and the assiduity status are wrapped in Default* presentation types rather than being formatted
 * here.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.mapper

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProgressState
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRules
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectState
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultAssiduityStatusColor
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultFormattedDate
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultFormattedFormations
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DurationGenerator

import java.util.Date

/**
 * The project start and end dates are passed to java.util.Date, so they are read as epoch
 * milliseconds. isProjectClosed is true only for ProjectState.CLOSED, and every other state gives
 * false.
 */
fun ProjectAssiduity.mapToProjectAssiduityItem(projectRules: ProjectRules) = ProjectAssiduityItem(
    projectId = project.id,
    progressionInPercent = projectRules.getProgressionInPercent(this),
    assiduityStatusColor = DefaultAssiduityStatusColor(
        projectRules.getAssiduity(this)
    ),
    remainingDays = remainingTimeInDays,
    beginDate = DefaultFormattedDate(Date(project.startDate)),
    endDate = DefaultFormattedDate(Date(project.endDate)),
    isProjectClosed = projectRules.getProjectState(this) == ProjectState.CLOSED
)

/**
 * timeSpentInHours goes through toInt(), which for a floating value truncates toward zero, so 7.9
 * becomes 7. The daily duration arrives from the rules in milliseconds and is converted by the
 * given DurationGenerator.
 */
fun ProjectAssiduity.mapToProjectAssiduityItemDetails(
    projectRules: ProjectRules,
    durationGenerator: DurationGenerator
) = ProjectAssiduityItemDetails(
    projectId = project.id,
    formations = DefaultFormattedFormations(project.units),
    financer = project.financer,
    contractualDurationInHours = project.contractualDurationInHours,
    progressDurationInHours = timeSpentInHours.toInt(),
    expectedProgressionInHours = projectRules.getExpectedProgressionInHours(this),
    dailyProgressDuration = durationGenerator.fromMillis(
        projectRules.getDailyProgressDurationInMillis(this)
    ),
    isProjectCompleted = projectRules.getProgressState(this) == ProgressState.COMPLETED,
    isProjectClosed = projectRules.getProjectState(this) == ProjectState.CLOSED
)
