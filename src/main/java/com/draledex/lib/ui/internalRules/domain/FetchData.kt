/*
 * Result of the rules check: a Status plus a nullable Boolean payload.
 */
package com.draledex.lib.ui.internalRules.domain

internal data class FetchData(val status: Status, val data: Boolean?)
