/*
 * Holds a remote switch for the monthly form. A missing enabled field reads as false, so the form
 * counts as disabled by default.
 */
package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

data class RemoteConfigMFSchema(

    @Json(name = "appName")
    val appName: String = "",

    @Json(name = "enabled")
    val enabled: Boolean = false
)
