/*
 * Computes project states and figures from a ProjectAssiduity using fixed thresholds. Each public
 * method reads fields, does the arithmetic and hands the result to a private mapper or unit
 * converter. getProgressState reuses getProgressionInPercent, so both see the same capped percent.
 * No state is kept between calls.
 */
package com.draledex.lib.ui.assiduityTracking.domain.rules

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

import kotlin.math.roundToInt
import kotlin.math.roundToLong

class ProjectRulesImpl : ProjectRules {

    override fun getProjectState(projectAssiduity: ProjectAssiduity): ProjectState {
        return mapToProjectState(projectAssiduity.remainingTimeInDays)
    }

    override fun getProgressState(projectAssiduity: ProjectAssiduity): ProgressState {
        return mapToProgressState(getProgressionInPercent(projectAssiduity))
    }

    override fun getProgressionInPercent(projectAssiduity: ProjectAssiduity): Int {
        // For example, 45 of 120 hours gives 37.5, rounded to 38; 130 of 120 gives 108, which is
        // capped at 100.
        return (projectAssiduity.timeSpentInHours * 100.0 / projectAssiduity.project.contractualDurationInHours)
            .roundToInt()
            .let { if (it > 100) 100 else it }
    }

    override fun getAssiduity(projectAssiduity: ProjectAssiduity): AssiduityStatus {
        // Ratio of spent to expected hours; for example, 45 over 50 gives 0.9, which maps to
        // AVERAGE.
        return projectAssiduity.timeSpentInHours.div(projectAssiduity.expectedProgressionInHours)
            .let { mapToAssiduityStatus(it) }
    }

    override fun getDailyProgressDurationInMillis(projectAssiduity: ProjectAssiduity): Long {
        // Hours left are spread evenly over the remaining days: (120 - 45) / 25 = 3 hours, which
        // is 10,800,000 ms.
        val remainingDurationInHours =
            (projectAssiduity.project.contractualDurationInHours - projectAssiduity.timeSpentInHours).div(
                projectAssiduity.remainingTimeInDays
            )

        return convertHoursToMillis(hours = remainingDurationInHours)
    }

    override fun getExpectedProgressionInHours(projectAssiduity: ProjectAssiduity): Int {
        return projectAssiduity.expectedProgressionInHours
            .let { if (it < 1) return 0 else it }
            .roundToInt()
    }

    private fun mapToProgressState(ratio: Int): ProgressState {
        return when {
            ratio >= 100 -> ProgressState.COMPLETED
            ratio > 0 -> ProgressState.IN_PROGRESS
            else -> ProgressState.NOT_STARTED
        }
    }

    private fun mapToProjectState(remainingDays: Int): ProjectState {
        // Zero or negative remaining days count as closed.
        return if (remainingDays > 0) ProjectState.OPENED else ProjectState.CLOSED
    }

    private fun mapToAssiduityStatus(ratio: Float): AssiduityStatus {
        return when {
            ratio >= 1 -> AssiduityStatus.GOOD
            ratio >= 0.80 -> AssiduityStatus.AVERAGE
            else -> AssiduityStatus.BAD
        }
    }

    private fun convertHoursToMillis(hours: Float): Long {
        return (hours * HOUR_TO_MILLIS).roundToLong()
    }

    companion object {
        private const val SECOND_TO_MILLIS = 1000L
        private const val MINUTE_TO_SECONDS = 60L
        private const val HOUR_TO_MINUTES = 60L

        private const val HOUR_TO_MILLIS = SECOND_TO_MILLIS * MINUTE_TO_SECONDS * HOUR_TO_MINUTES
    }
}
