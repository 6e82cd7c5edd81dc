package com.draledex.lib.utils.reportConnection.schemas

import com.squareup.moshi.Json

/**
 * One time span spent on a course resource (or on a live replay, through eventId). Moshi maps the
 * backing fields to the JSON keys below.
 */
class CourseSessionSchema(@field:Json(name = "time") val time: Long,
                          @field:Json(name = "resourceId") val resourceId: String,
                          @field:Json(name = "resObjectId") val resObjectId: String,
                          @field:Json(name = "resVersionId") val resVersionId: String,
                          @field:Json(name = "eventId") val eventId: String,
                          @field:Json(name = "date") val date: String,
                          @field:Json(name = "type") val type: Int = 0)
