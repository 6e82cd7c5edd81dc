/*
 * Reasons a rules-acceptance push can fail; already-submitted counts as success.
 */
package com.draledex.lib.ui.internalRules.domain

internal enum class FailReason {
    IRFR_ALREADY_SUBMITTED,
    IRFR_UNKNOWN
}
