/*
 * Turns a count of milliseconds into whole hours and minutes.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

interface DurationGenerator {

    fun fromMillis(millis: Long): Duration
}
