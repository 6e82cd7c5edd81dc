/*
 * Describes a status colour as a packed Android colour integer.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

interface AssiduityStatusColor {

    val value: Int
}
