package com.draledex.lib.ui.wall.entities

import com.google.gson.annotations.SerializedName

/**
 * Body of a new wall comment; files holds the guuids of the uploaded attachments.
 */
data class CommentEntity(
    @SerializedName("body")
    val body: String,
    @SerializedName("files")
    val files: List<String>
)
