/*
 * Holds an error payload whose code and message both default to empty when absent.
 */
package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

data class ErrorSchema(

    @Json(name = "code")
    val code: String = "",

    @Json(name = "message")
    val message: String = ""
)
