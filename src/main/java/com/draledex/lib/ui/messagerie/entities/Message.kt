package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

/**
 * One message of a new conversation, under the server's message key "body".
 */
data class Message(
        @SerializedName("body") val body: String
)
