/*
 * Shows the report-connection screen as a cancelable dialog and forwards its lifecycle to a
 * controller. The controller is made in onCreate. The view is built and bound to it in
 * onCreateView, and start, stop, destroy and saved state are then passed through. Once the view
 * exists, the dialog is sized by device type and orientation. Back presses are offered to the
 * controller before the default handling runs.
 */
package com.draledex.lib.ui.reportConnection

import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draledex.lib.abstracts.AbstractDialogFragment
import com.draledex.module_presentation_base.extensions.DialogFragmentSizeHelper
import com.studilib.R

class ReportConnectionDialogFragment : AbstractDialogFragment() {

    private fun isTablet(): Boolean = resources.getBoolean(R.bool.isTablet)

    private var controllerViewMvc: ReportConnectionControllerMvc? = null

    companion object {
        const val FRAGMENT_TAG = "ReportConnectionDialogFragment"

        fun newInstance(): ReportConnectionDialogFragment {
            return ReportConnectionDialogFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here because onCreateView dereferences it with !! and onCreate runs first.
        controllerViewMvc = ReportConnectionControllerMvc(requireActivity())
        isCancelable = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        controllerViewMvc?.onSaveInstanceState(outState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewMvc = ReportConnectionViewMvcImpl(inflater, container)
        controllerViewMvc!!.bindViewMvc(viewMvc)

        if (savedInstanceState != null) {
            // Restored only after bindViewMvc, since the controller hands the bundle to the bound
            // view.
            controllerViewMvc!!.onRestoreInstanceState(savedInstanceState)
        }

        return viewMvc.rootView
    }

    override fun onStart() {
        super.onStart()
        controllerViewMvc?.onStart()
    }

    override fun onStop() {
        super.onStop()
        controllerViewMvc?.onStop()
    }

    override fun onDestroy() {
        // The controller releases its pending refresh ticks before the fragment itself is
        // destroyed.
        controllerViewMvc?.onDestroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDialogSize()
    }

    /**
     * This theme is what onCreateDialog passes to its Dialog through the theme property.
     */
    override fun getTheme(): Int = R.style.ThemeOverlay_AppCompat_Dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // Only a true result from the controller consumes the press; false or a missing
                // controller falls back to the default dismissal.
                if (controllerViewMvc?.onBackPressed() != true) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun isConnected() {

    }

    override fun getAllViews(v: View?) {

    }

    override fun getPageNameForAnalytics(): String? {
        return null
    }

    override fun getTitle(): String? {
        return null
    }

    override fun notConnected() {

    }

    /**
     * Permet de gérer la taille du dialog selon la taille de l'écran de l'appareil
     */
    private fun setDialogSize() {
        // Skipped when the fragment has no context. Values are passed to setSizePercent as width
        // then height: tablet portrait 60 by 45, tablet landscape 45 by 70, phone portrait 90 by
        // 70, phone landscape 70 by 90.
        context?.let {
            val isOrientationInPortrait = it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val isTabletMode = isTablet()
            val defaultLandHeight = 70
            val defaultPortHeight = 70
            val defaultPortWidth = 90

            if (isTabletMode) {
                val tabletHeight = if (isOrientationInPortrait) 45 else defaultLandHeight
                val tabletWidth = if (isOrientationInPortrait) 60 else 45
                DialogFragmentSizeHelper.setSizePercent(this, tabletWidth, tabletHeight)
            } else {
                val phoneHeight = if (isOrientationInPortrait) defaultPortHeight else defaultPortWidth
                val phoneWidth = if (isOrientationInPortrait) 90 else 70
                DialogFragmentSizeHelper.setSizePercent(this, phoneWidth, phoneHeight)
            }

        }
    }

}
