/*
 * Collects conversation fields through chained calls and assembles a NewConversationEntity in
 * build. The recipient, message and guuid calls append, so repeated values are kept as duplicates.
 * The subject, readOnly and priority calls overwrite the previous value. build hands the builder's
 * own list instances to the entity, so appending after build also changes entities that were
 * already built.
 */
package com.draledex.lib.ui.messagerie.entities

class NewConversationBuilder {

	private val userIdList: ArrayList<ConversationsDestinataireUser> = ArrayList()
	private val messageList: ArrayList<Message> = ArrayList()
	private val guuidList: ArrayList<String> = ArrayList()
	private var subject: String = ""
	private var readOnly = false
	private var priority = 0

	fun subject(subject: String): NewConversationBuilder {
		this.subject = subject
		return this
	}

	fun userId(userId: Int): NewConversationBuilder {
		this.userIdList.add(ConversationsDestinataireUser(userId))
		return this
	}

	/**
	 * Each id goes through userId, so passing [3, 3] adds two entries.
	 */
	fun usersId(usersId: List<Int>): NewConversationBuilder {
		usersId.forEach { userId(it) }
		return this
	}

	fun message(message: String): NewConversationBuilder {
		this.messageList.add(Message(message))
		return this
	}

	fun messages(messages: List<String>): NewConversationBuilder {
		messages.forEach { message(it) }
		return this
	}

	fun guuid(guuid: String): NewConversationBuilder {
		this.guuidList.add(guuid)
		return this
	}

	fun guuids(guuids: List<String>): NewConversationBuilder {
		guuids.forEach { guuid(it) }
		return this
	}

	fun readOnly(readOnly: Boolean): NewConversationBuilder {
		this.readOnly = readOnly
		return this
	}

	fun priority(priority: Int): NewConversationBuilder {
		this.priority = priority
		return this
	}

	/**
	 * The guuid list becomes the entity's files list. A builder that was never configured yields
	 * empty lists, an empty subject, false and 0.
	 */
	fun build(): NewConversationEntity {
		val content = Content(subject, messageList, readOnly, priority, userIdList)
		return NewConversationEntity(content, guuidList)
	}
}
