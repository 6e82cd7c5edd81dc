/*
 * Adapts a Fragment to WrapperContext so result launches go through the fragment, and
 * requireContext throws if it is unattached.
 */
package com.draledex.module_presentation_base.helpers

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

class WrapperFragment(private val mFragment: Fragment) : WrapperContext {
    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        mFragment.startActivityForResult(intent, requestCode)
    }

    override fun getContext(): Context {
        return mFragment.requireContext()
    }

}
