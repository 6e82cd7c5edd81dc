package com.draledex.lib.ui.assiduityTracking.datasource.model

import com.squareup.moshi.Json

/**
 * This is the Moshi JSON form of a project's assiduity. begin and end are date strings, turned
 * into milliseconds by mapToDomain.
 */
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
