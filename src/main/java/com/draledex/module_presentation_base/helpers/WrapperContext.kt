package com.draledex.module_presentation_base.helpers

import android.content.Context
import android.content.Intent

/**
 * What the helpers need from their host, an Activity or a Fragment.
 */
interface WrapperContext {
    fun startActivityForResult(intent: Intent, requestCode: Int)
    fun getContext(): Context
}
