package com.draledex.lib.utils.reportConnection.schemas

import com.squareup.moshi.Json

/**
 * Body of the app time report: the device's unique id and its app sessions.
 */
class GlobalAppSessionSchema(@field:Json(name = "uniqueID") val uniqueID: String,
                             @field:Json(name = "sessions") val sessions: List<AppSessionSchema>)
