package com.draledex.module_presentation_base.extensions

import android.view.View
import com.google.android.material.snackbar.Snackbar

object SnackbarHelper {

    /**
     * @param duration a Snackbar length: LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a number
     * of milliseconds
     */
    @JvmStatic
    fun showSnackbar(view: View, message: String, duration: Int) {
        Snackbar.make(view, message, duration).show()
    }
}
