/*
 * Defines the full body sent for a completed form: the source, the form identity and the ordered
 * answers.
 */
package com.draledex.lib.ui.monthlyForm.datasource.entities

import com.squareup.moshi.Json

data class MonthlyFormSchema(

    @Json(name = "source")
    val source: SourceSchema,

    @Json(name = "form")
    val form: FormSchema,

    @Json(name = "responsesList")
    val responsesList: List<ResponseSchema>
)
