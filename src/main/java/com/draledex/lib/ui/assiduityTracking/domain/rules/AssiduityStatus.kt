/*
 * Grades of time spent against expected hours, from best to worst.
 */
package com.draledex.lib.ui.assiduityTracking.domain.rules

enum class AssiduityStatus {
    GOOD,
    AVERAGE,
    BAD
}
