package com.draledex.lib.ui.assiduityTracking.domain.rules

/**
 * OPENED only while remaining days are above zero; zero or negative is CLOSED.
 */
enum class ProjectState {
    OPENED,
    CLOSED
}
