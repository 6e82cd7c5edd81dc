/*
 * Serializes the entity with a new default Gson instance, so the SerializedName keys become the
 * JSON field names.
 */
package com.draledex.lib.ui.messagerie.entities

import com.google.gson.Gson

fun NewConversationEntity.toJson(): String {
	return Gson().toJson(this)
}
