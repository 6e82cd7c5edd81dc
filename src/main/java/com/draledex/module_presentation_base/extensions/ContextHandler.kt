/*
 * Holds a Handler bound to the main Looper and that Looper's thread.
 */
package com.draledex.module_presentation_base.extensions

import android.os.Handler
import android.os.Looper

private object ContextHandler {
    val handler = Handler(Looper.getMainLooper())
    val mainThread: Thread = Looper.getMainLooper().thread
}
