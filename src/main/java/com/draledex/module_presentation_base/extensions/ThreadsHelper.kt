package com.draledex.module_presentation_base.extensions

import android.os.Handler
import android.os.Looper
import java.util.concurrent.TimeUnit

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the block at once when called on the main thread, else posts it to the main thread.
 */
object ThreadsHelper {

    @JvmStatic
    fun runOnUiThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    @JvmStatic
    fun runDelayedOnUiThread(delay: Long, unit: TimeUnit, block: () -> Unit) {
        mainHandler.postDelayed(block, unit.toMillis(delay))
    }
}

fun runOnUiThread(block: () -> Unit) = ThreadsHelper.runOnUiThread(block)

fun runDelayedOnUiThread(delay: Long, unit: TimeUnit, block: () -> Unit) =
    ThreadsHelper.runDelayedOnUiThread(delay, unit, block)
