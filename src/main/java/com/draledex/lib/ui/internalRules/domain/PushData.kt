/*
 * Push outcome: a Status and an optional FailReason the use case may override.
 */
package com.draledex.lib.ui.internalRules.domain

internal data class PushData(val status: Status, val failReason: FailReason?)
