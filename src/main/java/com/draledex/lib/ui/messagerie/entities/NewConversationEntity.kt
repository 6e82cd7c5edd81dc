/*
 * Top-level payload for a new conversation, holding the content and its file identifiers.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

data class NewConversationEntity(
        @SerializedName("content") val content: Content,
        @SerializedName("files") val files: List<String>
)
