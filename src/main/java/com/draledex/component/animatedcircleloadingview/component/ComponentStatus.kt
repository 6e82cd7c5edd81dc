package com.draledex.component.animatedcircleloadingview.component

/**
 * How the loading view's animation ended.
 */
enum class ComponentStatus {
    SUCCESS, FAILED
}
