/*
 * Holds one project's assiduity record as Moshi reads it from JSON and maps it to the domain
 * ProjectAssiduity, nesting the project fields in a Project.
 */
package com.draledex.lib.ui.assiduityTracking.datasource.model

import com.squareup.moshi.Json
import com.draledex.lib.ui.assiduityTracking.domain.model.Project
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import java.sql.Date

data class ProjectAssiduitySchema(
    @Json(name = "projectId") val projectId: Int,
    @Json(name = "doneHours") val doneHours: Float,
    @Json(name = "totalHours") val totalHours: Int,
    @Json(name = "begin") val begin: String,
    @Json(name = "end") val end: String,
    @Json(name = "financer") val financer: String,
    @Json(name = "units") val units: List<String>,
    @Json(name = "remainingDays") val remainingDays: Int,
    @Json(name = "plannedProgressionHours") val plannedProgressionHours: Float
)

/**
 * Begin and end lose everything from the first T onward and go through java.sql.Date.valueOf,
 * which needs a yyyy-[m]m-[d]d date and returns local midnight in milliseconds; any other format
 * throws IllegalArgumentException and fails the whole mapping.
 */
fun ProjectAssiduitySchema.mapToDomain(): ProjectAssiduity =
    ProjectAssiduity(
        Project(
            this.projectId,
            begin.convertStringDateToMilliSeconds(),
            end.convertStringDateToMilliSeconds(),
            this.totalHours,
            this.financer,
            this.units
        ),
        doneHours,
        remainingDays,
        plannedProgressionHours
    )

// Keeps only the date part before "T" of a date-time string
private fun String.convertStringDateToMilliSeconds(): Long = Date.valueOf(split("T").first()).time
