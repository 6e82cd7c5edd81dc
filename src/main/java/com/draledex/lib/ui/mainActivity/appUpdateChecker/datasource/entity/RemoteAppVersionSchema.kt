/*
 * Holds one app's version entry as Moshi reads it from a JSON object, with each property bound by
 * @Json to the key of the same name.
 */
package com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.entity

import com.squareup.moshi.Json

data class RemoteAppVersionSchema(
        @Json(name = "appName")
        val appName: String = "",

        @Json(name = "versionName")
        val versionName: String = "1.0.0",

        @Json(name = "versionCode")
        val versionCode: Long = 0,

        @Json(name = "notify")
        val notify: Boolean = true,

        @Json(name = "forceUpdateBelowVersionCode")
        val forceUpdateBelowVersionCode: Int = -1
)
