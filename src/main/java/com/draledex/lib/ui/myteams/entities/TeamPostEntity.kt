/*
 * Gson maps body to the JSON key "Body" and notify to "notity"; notify defaults to true.
 */
package com.draledex.lib.ui.myteams.entities

import com.google.gson.annotations.SerializedName

data class TeamPostEntity(
    @SerializedName("Body")
    val body: String,
    @SerializedName("files")
    val files: List<String>?,
    @SerializedName("teamId")
    val teamId: Int,
    @SerializedName("notity")
    val notify: Boolean = true,
)
