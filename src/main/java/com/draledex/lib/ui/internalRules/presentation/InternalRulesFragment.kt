/*
 * Shows the internal rules screen as a dialog the user cannot cancel. It builds the view, binds it
 * to a controller and passes on the controller's acceptance callback to a host-set listener. The
 * controller follows the fragment lifecycle: it is created in onCreate, bound and restored in
 * onCreateView, started or resumed in onStart, stopped in onStop and destroyed in onDestroy.
 * Tablets get a fixed-size window and a different theme.
 */
package com.draledex.lib.ui.internalRules.presentation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.studilib.R

class InternalRulesFragment : DialogFragment(), InternalRulesController.Listener {
    companion object {
        const val FRAGMENT_TAG = "InternalRulesFragment"
        @JvmStatic
        fun newInstance(): InternalRulesFragment = InternalRulesFragment()
    }

    private lateinit var mController: InternalRulesController
    /**
     * Lets onStart tell the first start from later ones. The controller's onStart runs once per
     * fragment instance, and onResume runs on every later start.
     */
    private var controllerInitialized = false
    /**
     * Set by the host and cleared in onDestroy.
     */
    var listener: Listener? = null

    private lateinit var mViewMvc: InternalRulesViewMvc

    /**
     * Read from resources on each access. It picks both the theme and whether the window gets a
     * fixed size.
     */
    private val isTablet: Boolean get() = resources.getBoolean(R.bool.isTablet)

    //Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must exist before onCreateView binds the view to it; otherwise the lateinit access
        // throws.
        mController = InternalRulesController()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mViewMvc = InternalRulesViewMvcImpl(inflater, container)
        mController.bindViewMvc(mViewMvc)

        // Restore runs only when the fragment is recreated, and only after the view is bound.
        savedInstanceState?.let {
            mController.onRestoreInstanceState(savedInstanceState)
        }

        return mViewMvc.getRootView()
    }

    override fun onStart() {
        super.onStart()
        mController.registerListener(this)
        if (controllerInitialized) mController.onResume() else {
            mController.onStart()
            controllerInitialized = true
        }
    }

    override fun onStop() {
        // Reverses onStart: the listener is removed first, then the controller is stopped.
        mController.unregisterListener(this)
        mController.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // The host listener and the controller's listeners are dropped before the controller is
        // destroyed.
        listener = null
        mController.clearListeners()
        mController.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController.onSaveInstanceState(outState)
    }


    //Others
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With this false, back presses and outside taps do not dismiss the dialog.
        isCancelable = false

        dialog?.window?.let {
            it.attributes?.windowAnimations = R.style.InternalRulesDialogAnimation
            if (isTablet) {
                // On tablets the window takes its size from dimension resources; phones keep the
                // layout the theme gives.
                val dialogHeight = resources.getDimension(R.dimen.fragment_dialog_height).toInt()
                val dialogWidth = resources.getDimension(R.dimen.fragment_dialog_width).toInt()
                it.setLayout(dialogWidth, dialogHeight)
            }
        }
    }

    override fun getTheme(): Int = if (isTablet) R.style.ThemeOverlay_AppCompat_Dialog else R.style.fragment_dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A plain Dialog built with whichever theme getTheme picked.
        return object : Dialog(requireActivity(), theme) {}
    }

    override fun onInternalRulesAccepted() {
        // If no listener is set, the acceptance is dropped.
        listener?.onInternalRulesAcceptedByUser()
    }


    //Listener thing
    interface Listener {
        fun onInternalRulesAcceptedByUser()
    }

}
