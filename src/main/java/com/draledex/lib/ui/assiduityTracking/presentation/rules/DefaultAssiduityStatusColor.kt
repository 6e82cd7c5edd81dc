/*
 * Maps each AssiduityStatus to a fixed colour string and parses it once, at construction, into an
 * Android colour integer.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.rules

import android.graphics.Color
import com.draledex.lib.ui.assiduityTracking.domain.rules.AssiduityStatus

class DefaultAssiduityStatusColor(status: AssiduityStatus) : AssiduityStatusColor {

    override val value: Int = Color.parseColor(
        when (status) {
            AssiduityStatus.GOOD -> GREEN_COLOR
            AssiduityStatus.AVERAGE -> ORANGE_COLOR
            AssiduityStatus.BAD -> RED_COLOR
        }
    )

    companion object {
        private const val GREEN_COLOR = "#FF8BC34A"
        private const val ORANGE_COLOR = "#FFFF9800"
        private const val RED_COLOR = "#FFF44336"
    }
}
