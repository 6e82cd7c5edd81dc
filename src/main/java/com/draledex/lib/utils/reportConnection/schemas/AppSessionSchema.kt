/*
 * Holds a session's time and date string as mapped from JSON.
 */
package com.draledex.lib.utils.reportConnection.schemas

import com.squareup.moshi.Json

class AppSessionSchema(@field:Json(name = "time") val time :Long,
                       @field:Json(name = "date") val date :String) {
}
