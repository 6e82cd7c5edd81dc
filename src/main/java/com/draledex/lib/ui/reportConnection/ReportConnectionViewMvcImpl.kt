/*
 * Renders a connection-report panel with three text labels and a sync button whose look follows a
 * loader state. bindData and setLoaderState each first rebuild a single DataToRestore snapshot and
 * then update the views, so onSaveInstanceState can save that snapshot and onResume can replay it
 * after onRestoreInstanceState. Button clicks are forwarded to every registered listener between
 * registerToObservables and unregisterFromObservables. A SUCCESS or FAILURE state shows a coloured
 * result for two seconds and then resets the button to NOT_SET.
 */
package com.draledex.lib.ui.reportConnection

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.github.razir.progressbutton.hideDrawable
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showDrawable
import com.github.razir.progressbutton.showProgress
import com.google.android.material.button.MaterialButton
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class ReportConnectionViewMvcImpl(inflater: LayoutInflater, container: ViewGroup?) :
    BaseObservableViewMvc<ReportConnectionViewMvc.ReportConnectionViewMvcListener>(),
    ReportConnectionViewMvc {

    /**
     * Root view inflated in init; every label and button lookup goes through it.
     */
    private val containerView: View

    companion object {
        private const val LOADER_STATE_BUNDLE_KEY = "LOADER_STATE_BUNDLE_KEY"
    }

    override fun bindData(currentReportConnection: CurrentReportConnection) {
        storeData(currentReportConnection)
        setLabelsValue(currentReportConnection)
    }

    override fun setLoaderState(state: ReportConnectionViewMvc.RCLoaderState) {
        storeData(state)
        updateSyncButtonState(state)
    }

    /**
     * Does nothing when nothing was bound or restored; otherwise replays the labels and the loader
     * state, so a stored SUCCESS starts its two-second result display again.
     */
    override fun onResume() {
        dataToRestore?.let {
            setLabelsValue(it.appDuration, it.notSyncedDuration, it.lastSyncDate)
            setLoaderState(it.loaderState)
        }
    }

    /**
     * Latest labels and loader state together; each storeData call replaces the whole object,
     * copying the half it was not given from the previous snapshot.
     */
    private var dataToRestore: DataToRestore? = null

    override fun onSaveInstanceState(bundle: Bundle) {
        // If nothing has been bound yet, null is saved, restoring gives null again and onResume
        // then skips the replay.
        bundle.putParcelable(LOADER_STATE_BUNDLE_KEY, dataToRestore)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        dataToRestore = bundle.getParcelable(LOADER_STATE_BUNDLE_KEY)
    }

    init {
        // attachToRoot is false, so the inflated view is handed over through setRootView rather
        // than added to the container here.
        containerView = inflater.inflate(R.layout.report_connection_layout, container, false)
        setRootView(containerView)
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // This click listener is removed in unregisterFromObservables before the base class
        // unregisters.
        containerView.findViewById<MaterialButton>(R.id.rc_synchro_temps_connexion_button)
            .setOnClickListener {
                listeners.forEach { listener ->
                    listener.onSyncButtonClicked()
                }
            }
    }

    override fun unregisterFromObservables() {
        containerView.findViewById<MaterialButton>(R.id.rc_synchro_temps_connexion_button)
            .setOnClickListener(null)
        super.unregisterFromObservables()
    }

    private fun setLabelsValue(currentReportConnection: CurrentReportConnection) {
        setLabelsValue(
            currentReportConnection.appDuration,
            currentReportConnection.notSyncedDuration,
            currentReportConnection.lastSyncDate
        )
    }

    private fun setLabelsValue(appDuration: String?, notSyncedDuration: String?, lastSyncDate: String?){
        containerView.findViewById<TextView>(R.id.rc_temps_connexion_value).text = appDuration
        containerView.findViewById<TextView>(R.id.rc_temps_non_synchro_value).text = notSyncedDuration
        containerView.findViewById<TextView>(R.id.rc_date_derniere_synchro_value).text = lastSyncDate
    }

    private fun storeData(currentReportConnection: CurrentReportConnection) {
        // Keeps the previous loader state, or NOT_SET when there was no snapshot.
        dataToRestore = DataToRestore(
            currentReportConnection.appDuration,
            currentReportConnection.notSyncedDuration,
            currentReportConnection.lastSyncDate,
            dataToRestore?.loaderState ?: ReportConnectionViewMvc.RCLoaderState.NOT_SET
        )
    }

    private fun storeData(state: ReportConnectionViewMvc.RCLoaderState) {
        // Labels default to empty strings, so setLoaderState(LOADING) before any bindData stores
        // ("", "", "", LOADING).
        dataToRestore = DataToRestore(
            dataToRestore?.appDuration ?: "",
            dataToRestore?.notSyncedDuration ?: "",
            dataToRestore?.lastSyncDate ?: "",
            state
        )
    }

    private fun updateSyncButtonState(state: ReportConnectionViewMvc.RCLoaderState) {
        when(state){
            // NOT_SET re-enables the button and puts the sync label back in place of the spinner.
            ReportConnectionViewMvc.RCLoaderState.NOT_SET ->startLoadingButtonAnimation(false)
            ReportConnectionViewMvc.RCLoaderState.LOADING ->startLoadingButtonAnimation(true)
            // The !! throws if the drawable cannot be loaded.
            ReportConnectionViewMvc.RCLoaderState.SUCCESS -> ContextCompat.getDrawable(
                context,
                R.drawable.animated_check
            )!!.let { startTerminatedButtonAnimation(it, R.string.rc_sent, true) }
            ReportConnectionViewMvc.RCLoaderState.FAILURE -> ContextCompat.getDrawable(
                context,
                R.drawable.animated_error
            )!!.let { startTerminatedButtonAnimation(it, R.string.rc_sent_error, false) }
        }
    }

    private fun startLoadingButtonAnimation(isLoading: Boolean) {
        containerView.findViewById<MaterialButton>(R.id.rc_synchro_temps_connexion_button)
            .let {
                if(isLoading) {
                    // Only clicks are blocked while loading; the enabled flag is left unchanged.
                    it.isClickable = false
                    it.showProgress {
                        progressColor = Color.WHITE
                    }
                } else {
                    it.isEnabled = true
                    it.hideProgress(it.context.getString(R.string.rc_sync_label))
                }
            }
    }

    private fun startTerminatedButtonAnimation(
        animatedDrawable: Drawable,
        textRes: Int,
        isSuccess: Boolean
    ) {
        containerView.findViewById<MaterialButton>(R.id.rc_synchro_temps_connexion_button).let {
            it.isEnabled = true
            // The button stays enabled for its normal look but ignores taps while the result is
            // shown.
            it.isClickable = false
            if (isSuccess) {
                it.setBackgroundColor(
                    it.context.resources.getColor(
                        android.R.color.holo_green_light
                    )
                )
            } else {
                it.setBackgroundColor(it.context.resources.getColor(R.color.red))
            }
            // Fixed 60×60 pixel bounds, so the icon has a size before it is drawn on the button.
            animatedDrawable.setBounds(0, 0, 60, 60)
            it.showDrawable(animatedDrawable) {
                buttonTextRes = textRes
            }
            // Puts the sync button back to its default look once the result has been shown
            Handler().postDelayed({
                // Runs 2000 ms later on the looper of the thread that built the Handler. Nothing
                // cancels it, so it also fires if another state was set in the meantime.
                it.isClickable = true
                it.hideDrawable(it.context.getString(R.string.rc_sync_label))
                initSyncButtonColor()
                // Also stores NOT_SET in the snapshot, so a later onResume does not replay the
                // finished result.
                setLoaderState(ReportConnectionViewMvc.RCLoaderState.NOT_SET)
            }, 2000)
        }
    }

    private fun initSyncButtonColor() {
        containerView.findViewById<MaterialButton>(R.id.rc_synchro_temps_connexion_button)
            .setBackgroundColor(
                context.resources.getColor(R.color.primaryColor)
            )
    }
}
