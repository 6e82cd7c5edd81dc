package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

/**
 * Where the answers come from: the mapper fills both fields from MonthlyFormSource, after checking
 * that neither is empty.
 */
data class SourceSchema(

    @Json(name = "osName")
    val osName: String,

    @Json(name = "appCodeVersion")
    val appCodeVersion: String
)
