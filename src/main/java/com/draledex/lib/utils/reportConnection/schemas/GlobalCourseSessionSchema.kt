package com.draledex.lib.utils.reportConnection.schemas

import com.squareup.moshi.Json

/**
 * Body of the course time report: the device's unique id and its course sessions.
 */
class GlobalCourseSessionSchema(@field:Json(name = "uniqueID") val uniqueID: String,
                                @field:Json(name = "sessions") val sessions: List<CourseSessionSchema>)
