/*
 * Pairs a question id with its answer, with every answer kind converted to text.
 */
package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

data class ResponseSchema(

    @Json(name="idQuestion")
    val idQuestion : Int,

    @Json(name="value")
    val value : String
)
