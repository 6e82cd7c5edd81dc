/*
 * Converts integer rate levels 0 to 4 into a five-step satisfaction enum, and holds the fragment
 * tag constant for the rating dialog.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common

class DialogRatingHelper {
    enum class ModuleRateLevelType {
        MRT_NONE,
        MRT_VERY_UNSATISFIED,
        MRT_UNSATISFIED,
        MRT_SATISFIED,
        MRT_VERY_SATISFIED
    }

    companion object {
        const val TAG_RATING_DIALOG_FRAGMENT = "TAG_RATING_DIALOG_FRAGMENT "

        fun getModuleRateTypeFromInt(
            rateLevel: Int
        ): ModuleRateLevelType {
            // Each level maps by position: 0 gives MRT_NONE, 3 gives MRT_SATISFIED and 4 gives
            // MRT_VERY_SATISFIED.
            return when (rateLevel) {
                0 -> ModuleRateLevelType.MRT_NONE
                1 -> ModuleRateLevelType.MRT_VERY_UNSATISFIED
                2 -> ModuleRateLevelType.MRT_UNSATISFIED
                3 -> ModuleRateLevelType.MRT_SATISFIED
                4 -> ModuleRateLevelType.MRT_VERY_SATISFIED
                else -> {
                    // Any value outside 0..4, such as 5 or -1, throws here rather than falling
                    // back to MRT_NONE.
                    throw RuntimeException("**** Error - " + "getModuleRateTypeFromInt() : Unknown ModuleRateType = " + rateLevel)
                }
            }
        }
    }

}
