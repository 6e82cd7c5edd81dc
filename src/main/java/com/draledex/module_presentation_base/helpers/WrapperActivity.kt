/*
 * Adapts an Activity to WrapperContext. Result requests start from the activity, and the activity
 * itself serves as the context.
 */
package com.draledex.module_presentation_base.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent

class WrapperActivity(private val mActivity: Activity) : WrapperContext {
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        mActivity.startActivityForResult(intent, requestCode)
    }

    override fun getContext(): Context {
        return mActivity
    }
}
