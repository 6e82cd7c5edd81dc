/*
 * Maps screen-size qualifier strings to ScreenSizeType values and reports whether a given type is
 * one of the landscape variants.
 */
package com.draledex.module_presentation_base.viewMvc

class ViewMvcHelper {

    companion object {
        fun getScreenSizeType(screenSizeStr: String): ScreenSizeType {
            // Matching is exact, so any string outside the six listed, such as "xlarge" or
            // "Small", throws a RuntimeException rather than falling back to a default.
            return when (screenSizeStr) {
                "small" -> ScreenSizeType.SMALL
                "small-land" -> ScreenSizeType.SMALL_LAND
                "medium" -> ScreenSizeType.MEDIUM
                "medium-land" -> ScreenSizeType.MEDIUM_LAND
                "large" -> ScreenSizeType.LARGE
                "large-land" -> ScreenSizeType.LARGE_LAND
                else -> throw RuntimeException(
                    "ViewMvcHelper - getScreenSizeType() : " +
                            "Unknown screenSize string : $screenSizeStr"
                )
            }
        }

        /**
         * Only the three -LAND variants count as landscape, so MEDIUM_LAND gives true and MEDIUM
         * gives false.
         */
        fun isLandscape(type: ScreenSizeType): Boolean {
            return type == ScreenSizeType.SMALL_LAND
                    || type == ScreenSizeType.LARGE_LAND
                    || type == ScreenSizeType.MEDIUM_LAND
        }

        enum class ScreenSizeType {
            SMALL, SMALL_LAND,
            MEDIUM, MEDIUM_LAND,
            LARGE, LARGE_LAND
        }

    }
}
