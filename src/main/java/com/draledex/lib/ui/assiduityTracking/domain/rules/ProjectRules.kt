/*
 * Contract for turning one project assiduity record into states and figures for display, such as
 * progress stage and assiduity grade.
 */
package com.draledex.lib.ui.assiduityTracking.domain.rules

import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity

interface ProjectRules {

    /**
     * Returns the project state
     */
    fun getProjectState(projectAssiduity: ProjectAssiduity): ProjectState
    fun getProgressState(projectAssiduity: ProjectAssiduity): ProgressState
    fun getProgressionInPercent(projectAssiduity: ProjectAssiduity): Int
    fun getAssiduity(projectAssiduity: ProjectAssiduity): AssiduityStatus
    /**
     * Time per day still needed to finish the contracted hours, in milliseconds.
     */
    fun getDailyProgressDurationInMillis(projectAssiduity: ProjectAssiduity): Long
    fun getExpectedProgressionInHours(projectAssiduity: ProjectAssiduity): Int
}
