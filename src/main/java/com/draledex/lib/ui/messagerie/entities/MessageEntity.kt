/*
 * Gson-mapped message holding text content and a list of file strings.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

data class MessageEntity(
        @SerializedName("content") val content: String,
        @SerializedName("files") val files: List<String>
)
