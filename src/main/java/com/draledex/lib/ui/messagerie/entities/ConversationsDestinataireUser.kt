/*
 * Wraps one recipient user id; Content lists these under its recipient key.
 */
package com.draledex.lib.ui.messagerie.entities

data class ConversationsDestinataireUser(
        val id: Int
)
