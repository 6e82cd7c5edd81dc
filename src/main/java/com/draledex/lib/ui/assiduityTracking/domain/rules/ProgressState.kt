/*
 * Completion stages derived from the percentage of contracted hours spent.
 */
package com.draledex.lib.ui.assiduityTracking.domain.rules

enum class ProgressState {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED
}
