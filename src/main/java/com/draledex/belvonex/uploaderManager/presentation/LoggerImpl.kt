/*
 * Routes the Logger calls to android.util.Log at the matching level (error, warning or info), with
 * tag and message unchanged.
 */
package com.draledex.belvonex.uploaderManager.presentation

import android.util.Log
import tools.Logger

/**
 * Writes to the Android log.
 */
class LoggerImpl : Logger {
    override fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    override fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
