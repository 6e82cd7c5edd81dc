/*
 * Base class for bottom-sheet fragments that hands lifecycle steps to a FragmentInheritanceHelper.
 * onCreate builds the helper from the application context, onActivityCreated sets the action bar
 * title, onResume reports the analytics page name, and onDestroy releases the helper. Subclasses
 * supply the title, the page name and what to do when a user is or is not connected.
 */
package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class AbstractBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Created in onCreate, so reading it in onAttach or any earlier callback throws.
     */
    protected lateinit var mFragmentInheritanceHelper: FragmentInheritanceHelper
    protected var mContext: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            mContext = it.applicationContext
        }

        mFragmentInheritanceHelper = FragmentInheritanceHelper()
        // onAttach runs before onCreate, so mContext is normally already set here; the assertion
        // throws only if neither the activity nor onAttach gave a context.
        mFragmentInheritanceHelper.onCreate(mContext!!, savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException unless the host activity is an AppCompatActivity.
        mFragmentInheritanceHelper.onActivityCreated(getTitle(), savedInstanceState, activity as AppCompatActivity)
    }

    override fun onResume() {
        super.onResume()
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

    open fun onUserConnected() {
        isConnected()
    }

    open fun onUserNotConnected() {
        notConnected()
    }
}
