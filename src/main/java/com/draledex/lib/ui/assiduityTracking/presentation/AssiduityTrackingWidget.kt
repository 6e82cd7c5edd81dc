/*
 * Lets a host place the assiduity tracking widget in a container and learn when it is ready.
 */
package com.draledex.lib.ui.assiduityTracking.presentation

import android.view.View
import androidx.annotation.IdRes

interface AssiduityTrackingWidget {
    fun initAsync(@IdRes containerId : Int, listener : Listener?)

    interface Listener{
        fun onAssiduityWidgetReady(view: View, itemsCount : Int)
    }
}
