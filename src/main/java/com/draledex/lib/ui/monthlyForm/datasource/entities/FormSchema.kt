/*
 * Identifies the submitted form by id and version, which SchemaMapper checks are positive.
 */
package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

data class FormSchema(

    @Json(name = "id")
    val id: Int,

    @Json(name = "version")
    val version: Int
)
