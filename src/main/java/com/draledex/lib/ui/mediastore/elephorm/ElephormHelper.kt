/*
 * Groups the enums and the config class that describe how lists are laid out. With its defaults,
 * ElephormViewConfig is a vertical, single-column list.
 */
package com.draledex.lib.ui.mediastore.elephorm

class ElephormHelper {
    data class ElephormViewConfig(
        val orientation: OrientationViewType = OrientationViewType.VERTICAL,
        val itemViewType: ItemViewType = ItemViewType.LIST,
        val spanCount: Int = 1
    )

    enum class OrientationViewType {
        HORIZONTAL,
        VERTICAL
    }

    enum class ItemViewType {
        LIST,
        CARD
    }

    enum class ViewType {
        CATEGORY,
        SUB_CATEGORY,
        COURSES
    }

    enum class SizeViewType {
        HIDDEN,
        SMALL,
        LARGE
    }
}
