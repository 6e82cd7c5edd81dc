/*
 * Hosts the monthly form flow for an AppCompatActivity. initialize builds a
 * MonthlyFormActivityHandler from the activity's result registry and lifecycle together with
 * callback. The private launch method then hands a MonthlyFormRelease to that handler.
 * closeActivity sends a broadcast instead of finishing the activity directly.
 */
package com.draledex.lib.ui.monthlyForm

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.activity.MonthlyFormActivityHandler
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent

class MonthlyFormActivityComponent(
    private val activity: AppCompatActivity
) : MonthlyFormComponent {

    /**
     * This is assigned only in initialize, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var formHandler: MonthlyFormActivityHandler
    private val callback = ActivityResultCallback<MonthlyFormEvent> {

    }

    override fun initialize() {
        formHandler = MonthlyFormActivityHandler(
            activity.activityResultRegistry,
            activity.lifecycle,
            callback
        )
    }

    override fun startAsync() {
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onDestroy() {

    }

    private fun closeActivity() {
        // Only a receiver registered for the "finish_monthlyform_activity" action reacts to this
        // broadcast.
        activity.sendBroadcast(
            Intent("finish_monthlyform_activity")
        )
    }

    private fun startMonthlyFormActivityAndListenToIt(currentReleasedForm: MonthlyFormRelease) {
        // This fails unless initialize has already run.
        formHandler.launch(currentReleasedForm)
    }
}
