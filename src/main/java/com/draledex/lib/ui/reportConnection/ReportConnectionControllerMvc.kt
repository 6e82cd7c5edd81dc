/*
 * Connects the report-connection view to the UI manager, which refreshes once per second and runs
 * syncs. Start registers this controller with both, stop unregisters it and halts the refresh, and
 * destroy releases pending refreshes. A sync click shows the loading state and pauses the refresh;
 * the manager's completion callback shows success or failure and restarts it. Saved and restored
 * state is passed straight to the view.
 */
package com.draledex.lib.ui.reportConnection

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.LifecycleOwner

import com.draledex.module_presentation_base.controllers.BaseControllerMvc

class ReportConnectionControllerMvc(private val activity: Activity) :
    BaseControllerMvc<ReportConnectionViewMvcImpl>(),
    ReportConnectionUiManager.ReportConnectionUiManagerListener,
    ReportConnectionViewMvc.ReportConnectionViewMvcListener {

    /**
     * Set only through bindViewMvc; every lifecycle call that touches it needs that binding first,
     * or lateinit throws.
     */
    private lateinit var viewMvc: ReportConnectionViewMvc
    private val reportConnectionUiManager = ReportConnectionUiManager()

    override fun onStart() {
        viewMvc.onResume()
        reportConnectionUiManager.start()
        reportConnectionUiManager.registerListener(this)
        viewMvc.registerListener(this)
    }

    override fun onStop() {
        reportConnectionUiManager.stop()
        reportConnectionUiManager.unregisterListener(this)
        viewMvc.unregisterListener(this)
    }

    override fun onResume() {
        onStart()
    }

    override fun onDestroy() {
        reportConnectionUiManager.release()
    }

    override fun bindViewMvc(viewMvc: ReportConnectionViewMvcImpl) {
        this.viewMvc = viewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {

    }

    override fun onSaveInstanceState(bundle: Bundle) {
        viewMvc.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        viewMvc.onRestoreInstanceState(bundle)
    }

    /**
     * Returning false lets the dialog's default back handling dismiss it.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /* Report connection Listeners */
    override fun onReportConnectionUpdated(currentReportConnection: CurrentReportConnection) {
        viewMvc.bindData(currentReportConnection)
    }

    override fun onReportConnectionSyncedDone(success: Boolean) {
        if (success) {
            viewMvc.setLoaderState(ReportConnectionViewMvc.RCLoaderState.SUCCESS)
        } else viewMvc.setLoaderState(ReportConnectionViewMvc.RCLoaderState.FAILURE)

        // Restarts the once-per-second display refresh that onSyncButtonClicked stopped.
        reportConnectionUiManager.start()
    }

    override fun onSyncButtonClicked() {
        viewMvc.setLoaderState(ReportConnectionViewMvc.RCLoaderState.LOADING)
        reportConnectionUiManager.stop()
        reportConnectionUiManager.syncReportConnection(activity)
    }
}
