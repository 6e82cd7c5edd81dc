/*
 * Classifies an error's origin as one of three fixed values.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

enum class ErrorSource {
    NONE,
    SERVER,
    UNKNOWN,
}
