/*
 * Base class for plain dialog fragments with the same helper-driven lifecycle as the bottom-sheet
 * base. The helper is built in onCreate, titles the action bar once the activity exists, sends the
 * page name on every resume and stops watching preferences in onDestroy.
 */
package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

abstract class AbstractDialogFragment : DialogFragment() {
    protected lateinit var mFragmentInheritanceHelper: FragmentInheritanceHelper
    protected var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            mContext = it.applicationContext
        }

        mFragmentInheritanceHelper = FragmentInheritanceHelper()
        mFragmentInheritanceHelper.onCreate(mContext!!, savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mFragmentInheritanceHelper.onActivityCreated(getTitle(), savedInstanceState, activity as AppCompatActivity)
    }

    override fun onResume() {
        super.onResume()
        // A null page name sends nothing, and the host activity's application must be a
        // MyApplication for the helper's cast to succeed.
        mFragmentInheritanceHelper.sendScreenViewAnalytics(getPageNameForAnalytics(), activity as Activity)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (mContext == null) {
            mContext = context.applicationContext
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Unregisters the preference listener before the framework teardown, and needs onCreate to
        // have run so that the helper exists.
        mFragmentInheritanceHelper.onDestroy()
        super.onDestroy()
    }

    protected abstract fun getTitle(): String?
    protected abstract fun getPageNameForAnalytics(): String?

    protected open fun isSomeoneConnected(): Boolean {
        return mFragmentInheritanceHelper.isUserConnected
    }

    abstract fun getAllViews(v: View?)

    protected abstract fun isConnected()

    protected abstract fun notConnected()

    /**
     * Only forwards to isConnected, so a subclass can override either step.
     */
    open fun onUserConnected() {
        isConnected()
    }

    open fun onUserNotConnected() {
        notConnected()
    }
}
