/*
 * Request body for a wall post, mapped by Gson to JSON keys; notify defaults to true when not
 * given.
 */
package com.draledex.lib.ui.wall.entities

import com.google.gson.annotations.SerializedName

data class PostEntity(
    @SerializedName("Body")
    val body: String,
    @SerializedName("workgroups")
    val workgroups: List<Int>,
    @SerializedName("teamId")
    val teamId: Int?,
    @SerializedName("files")
    val files: List<String>,
    @SerializedName("notity")
    val notify: Boolean = true
)
