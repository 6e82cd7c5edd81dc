/*
 * Gson-mapped conversation content. The SerializedName keys set the JSON names, such as priorite
 * for priority. readOnly defaults to false and priority defaults to 0.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.annotations.SerializedName

data class Content(
        @SerializedName("subject") val subject: String,
        @SerializedName("Messages") val messages: List<Message>,
        @SerializedName("readOnly") val readOnly: Boolean = false,
        @SerializedName("priorite") val priority: Int = 0,
        @SerializedName("Conversations_destinataire_user") val userIdList: List<ConversationsDestinataireUser>
)
