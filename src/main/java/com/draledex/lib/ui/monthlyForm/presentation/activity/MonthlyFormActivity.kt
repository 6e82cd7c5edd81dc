/*
 * Shows a monthly form, picked by the id and version in the launching intent, in a dialog fragment
 * and turns its outcome into an activity result. The fragment reports that the form ended, was
 * cancelled or failed through the listener methods. Each one wraps a state in a MonthlyFormEvent,
 * with a cause only on failure. notifyAndClose then stores the event as the result, dismisses the
 * dialog and finishes. A broadcast with the cancel action, received while the activity exists,
 * takes the same cancel path.
 */
package com.draledex.lib.ui.monthlyForm.presentation.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.MonthlyFormFragment
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormState
import com.draledex.module_presentation_base.extensions.TAG
import com.studilib.R

internal class MonthlyFormActivity : AppCompatActivity(), MonthlyFormFragment.MonthlyFormListener {

    private val mIsTablet by lazy {
        return@lazy resources.getBoolean(R.bool.isTablet)
    }

    /**
     * Checks the action, so only the cancel action closes the activity, and it closes as
     * cancelled.
     */
    private var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == INTENT_ACTION_CANCEL_ACTIVITY) {
                onMonthlyFormCanceled()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_container)
        showMonthlyFormDialogFragment()
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the activity.
        registerReceiver(broadcastReceiver, IntentFilter(INTENT_ACTION_CANCEL_ACTIVITY))
    }

    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private fun showMonthlyFormDialogFragment() {
        // -1 is the default for a missing extra; if either extra is absent, onCreate throws.
        val formId: Int = intent.getIntExtra(INTENT_EXTRA_FORM_ID, -1)
        val formVersion: Int = intent.getIntExtra(INTENT_EXTRA_FORM_VERSION, -1)
        if (formId == -1 || formVersion == -1) throw RuntimeException("${TAG()} showMonthlyFormDialogFragment() : formId or formVersion equals -1!")

        val monthlyFormRelease = MonthlyFormRelease(id = formId, version = formVersion)
        val fragment = getMonthlyFormDialogFragment(monthlyFormRelease)
        // The listener is set whether the fragment is new or found by tag, so a fragment that
        // survived recreation reports to the current activity.
        fragment.setListener(this)
        // A fragment already held by the fragment manager is not shown a second time.
        if (!fragment.isAdded) {
            fragment.show(supportFragmentManager, "MonthlyFormFragment")
        }
    }

    private fun dismissFragment() {
        // dismissAllowingStateLoss lets the dialog close even after the activity's state was
        // saved, for example when the cancel broadcast arrives in the background.
        val fragment = supportFragmentManager.findFragmentByTag("MonthlyFormFragment")
        if (fragment != null) {
            (fragment as DialogFragment).dismissAllowingStateLoss()
        }
    }

    private fun getMonthlyFormDialogFragment(monthlyFormRelease: MonthlyFormRelease): MonthlyFormFragment {
        // A new fragment is made only when none carries the tag, so an existing fragment keeps its
        // own release and ignores this argument.
        return (supportFragmentManager.findFragmentByTag("MonthlyFormFragment")
            ?: MonthlyFormFragment.newInstance(currentReleasedForm = monthlyFormRelease)) as MonthlyFormFragment
    }

    override fun onMonthlyFormTerminated() {
        val success = MonthlyFormEvent(state = MonthlyFormState.SUCCESS, cause = null)
        notifyAndClose(event = success)
    }

    override fun onMonthlyFormCanceled() {
        val cancelled = MonthlyFormEvent(state = MonthlyFormState.CANCELLED, cause = null)
        notifyAndClose(event = cancelled)
    }

    override fun onMonthlyFormFailed(cause: MonthlyFormFailureCause) {
        val failed = MonthlyFormEvent(state = MonthlyFormState.FAILED, cause = cause)
        notifyAndClose(event = failed)
    }

    /**
     * RESULT_OK is sent for all three outcomes; only the event's state tells them apart, and
     * setResult runs before finish so the caller gets it.
     */
    private fun notifyAndClose(event: MonthlyFormEvent) {
        Intent().apply { putExtra(INTENT_EXTRA_FORM_ACTIVITY_RESULT, event) }
            .also {
                setResult(RESULT_OK, it)
            }

        dismissFragment()
        finish()
    }

    companion object {
        const val INTENT_EXTRA_FORM_ACTIVITY_RESULT = "INTENT_EXTRA_FORM_RESULT"
        const val INTENT_EXTRA_FORM_ID = "INTENT_EXTRA_FORM_ID"
        const val INTENT_EXTRA_FORM_VERSION = "INTENT_EXTRA_FORM_VERSION"

        /**
         * Other components broadcast this action to close the form as cancelled.
         */
        const val INTENT_ACTION_CANCEL_ACTIVITY = "finish_monthlyform_activity"
    }
}
