package com.draledex.module_presentation_base.extensions

import androidx.fragment.app.DialogFragment

object DialogFragmentSizeHelper {

    /**
     * Sizes the dialog's window to the given percentages of the screen's width and height.
     * Must run once the dialog exists (onStart or later).
     */
    @JvmStatic
    fun setSizePercent(fragment: DialogFragment, widthPercent: Int, heightPercent: Int) {
        val metrics = fragment.resources.displayMetrics
        val width = metrics.widthPixels * widthPercent / 100
        val height = metrics.heightPixels * heightPercent / 100
        fragment.dialog?.window?.setLayout(width, height)
    }
}
