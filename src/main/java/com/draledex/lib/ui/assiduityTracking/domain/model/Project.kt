/*
 * Domain data describing a project, its time span, contracted hours and units.
 */
package com.draledex.lib.ui.assiduityTracking.domain.model

data class Project(
    val id: Int,
    val startDate: Long,
    val endDate: Long,
    val contractualDurationInHours: Int,
    val financer: String,
    val units: List<String>
)
