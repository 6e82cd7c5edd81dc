/*
 * Closes a DrawerLayout drawer and runs a callback only once the drawer is closed. The callback
 * runs at once when no animation is wanted, or from a one-shot drawer listener when the close is
 * animated.
 */
package com.draledex.module_presentation_base.extensions

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

object DrawerLayoutHelper {

    /**
     * Closes the drawer and runs onClosed once it is closed (at once when it already is).
     */
    @JvmStatic
    fun closeDrawer(drawer: DrawerLayout, gravity: Int, animate: Boolean, onClosed: () -> Unit) {
        if (!drawer.isDrawerOpen(gravity)) {
            onClosed()
            return
        }
        if (!animate) {
            drawer.closeDrawer(gravity, false)
            onClosed()
            return
        }
        // The listener is added before closeDrawer starts, so the closed event is not missed. It
        // removes itself on the first close, so later closes of the drawer don't call onClosed
        // again.
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                drawer.removeDrawerListener(this)
                onClosed()
            }
        })
        drawer.closeDrawer(gravity, true)
    }
}
