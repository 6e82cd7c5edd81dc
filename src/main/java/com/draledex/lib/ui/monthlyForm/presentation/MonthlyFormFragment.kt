/*
 * Shows the monthly form as a dialog that the user cannot dismiss, rebuilding the form release
 * from its arguments and wiring a view model, a view and a controller around it. newInstance
 * stores the release id and version, onCreate reads them back, and the version chooses the rules
 * given both to the repository and to the page view component. onCreate builds the controller
 * before onCreateView binds the view and lifecycle owner to it. The fragment is the controller's
 * listener only between onStart and onStop, and it forwards outcomes and unconsumed back presses
 * to the optional MonthlyFormListener.
 */
package com.draledex.lib.ui.monthlyForm.presentation

import android.app.Dialog
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.monthlyForm.data.UserMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.datasource.MonthlyFormApi
import com.draledex.lib.ui.monthlyForm.datasource.PushMonthlyFormRemoteDataSourceImpl
import com.draledex.lib.ui.monthlyForm.domain.MonthlyFormRules
import com.draledex.lib.ui.monthlyForm.domain.entities.AppMonthlyFormSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.usecases.UserMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.viewModel.MonthlyFormViewModel
import com.draledex.lib.ui.monthlyForm.presentation.viewModel.MonthlyFormViewModelFactory
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.MonthlyFormViewMvc
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.MonthlyFormViewMvcImpl
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.BaseMonthlyFormPageViewComponent
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.PageViewComponentFactory
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapterImpl
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageViewPresenterFactory
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.studilib.R

class MonthlyFormFragment : DialogFragment(), MonthlyFormController.Listener {
    companion object {
        const val FRAGMENT_TAG = "MonthlyFormFragment"

        private const val ARG_FORM_ID = "arg_monthly_form_id"
        private const val ARG_FORM_VERSION = "arg_monthly_form_version"

        /**
         * Only the id and version go into the arguments, so the release can be rebuilt in onCreate
         * after the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(currentReleasedForm: MonthlyFormRelease): MonthlyFormFragment {
            val fragment = MonthlyFormFragment()
            val args = Bundle().apply {
                putInt(ARG_FORM_ID, currentReleasedForm.id)
                putInt(ARG_FORM_VERSION, currentReleasedForm.version)
            }
            fragment.arguments = args

            return fragment
        }
    }

    private lateinit var mViewMvc: MonthlyFormViewMvc
    private lateinit var monthlyFormRelease: MonthlyFormRelease
    /**
     * Stays false until the first onStart, so the controller's onStart runs once per fragment
     * instance and every later onStart calls onResume instead.
     */
    private var mControllerInitialized: Boolean = false
    lateinit var mController: MonthlyFormController
    var mListener: MonthlyFormListener? = null

    /**
     * Read from resources on each access, so it follows the current configuration, for example a
     * rotation that selects other resources.
     */
    private val mIsTablet: Boolean
        get() = resources.getBoolean(R.bool.isTablet)

    interface MonthlyFormListener {
        fun onMonthlyFormCanceled()
        fun onMonthlyFormTerminated()
        fun onMonthlyFormFailed(cause: MonthlyFormFailureCause)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requireArguments throws if no arguments were set, so the fragment must be created
        // through newInstance; a missing key would read as 0.
        val formId = requireArguments().getInt(ARG_FORM_ID)
        val formVersion = requireArguments().getInt(ARG_FORM_VERSION)

        monthlyFormRelease = MonthlyFormRelease(
            id = formId,
            version = formVersion
        )

        // Must follow the release assignment, because getViewModel reaches monthlyFormRelease
        // through getMonthlyFormRules.
        val viewModel = getViewModel()

        mController = MonthlyFormController(
            viewModel,
            CircleProgressDialog(requireContext(), false)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mViewMvc = MonthlyFormViewMvcImpl(
            pageViewComponent = getPageViewComponent(inflater, container)
        )
        // The view is bound before any saved state is restored, so the restore can act on a bound
        // view.
        mController.bindViewMvc(mViewMvc)
        mController.bindViewLifeCycleOwner(viewLifecycleOwner)

        // Saved state exists only when the fragment is being recreated; on a first creation the
        // controller starts from its defaults.
        if (savedInstanceState != null) {
            mController.onRestoreInstanceState(savedInstanceState)
        }

        return mViewMvc.rootView
    }

    override fun onStart() {
        super.onStart()
        mController.setListener(this)
        // On the first start the controller gets onStart; on a restart, for example after
        // returning from the background, it gets onResume.
        if (mControllerInitialized) {
            mController.onResume()
        } else {
            mController.onStart()
            mControllerInitialized = true
        }
    }

    override fun onStop() {
        // Clears the listener before stopping the controller; onStart sets it again.
        mController.setListener(null)
        mController.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Dropping the outer listener on destroy means a late controller outcome reaches nobody.
        mListener = null
        mController.setListener(null)
        mController.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Makes the dialog non-cancelable, so a tap outside it does not dismiss it; back presses
        // go to the overridden onBackPressed instead.
        isCancelable = false
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.statusBarColor = context?.resources?.getColor(R.color.monthlyform_green_color)!!
                window.attributes?.windowAnimations = R.style.MonthlyformDialogAnimation

                // Only tablets get a fixed size from dimension resources; on other devices the
                // size comes from the theme chosen in getTheme.
                if (mIsTablet) {
                    val height = resources.getDimension(R.dimen.fragment_dialog_height).toInt()
                    val width = resources.getDimension(R.dimen.fragment_dialog_width).toInt()
                    window.setLayout(width, height)
                }
            }
        }
    }

    /**
     * onCreateDialog passes this theme to the dialog, so tablets get a floating dialog style and
     * other devices get fragment_dialog.
     */
    override fun getTheme(): Int {
        return if (mIsTablet) R.style.ThemeOverlay_AppCompat_Dialog else R.style.fragment_dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // The controller returns true when it handled the back press itself, for example
                // by going back a page; otherwise the outer listener is told that the form was
                // canceled, and the dialog is not dismissed here.
                if (!mController.onBackPressed()) {
                    mListener?.onMonthlyFormCanceled()
                }
            }
        }
    }

    fun setListener(listener: MonthlyFormListener?) {
        mListener = listener
    }

    private fun getViewModel(): MonthlyFormViewModel {
        // Responses are posted to the monthly form API URL with the user's bearer token, while the
        // network client itself is built on the LMS base URL.
        val pushMonthlyFormRemoteDataSource = PushMonthlyFormRemoteDataSourceImpl(
            url = "${getString(R.string.PREFIX_API_MONTHLY_FORM_URL)}/v1/responses",
            token = "Bearer ${UserLMS.getInstance(context).mToken}",
            api = createNetworkClient(
                baseUrl = getString(R.string.PREFIX_LMS_URL),
                debug = false
            ).create(MonthlyFormApi::class.java)
        )

        val userMonthlyFormRepository = UserMonthlyFormRepositoryImpl(
            pushRemoteDataSource = pushMonthlyFormRemoteDataSource,
            monthlyFormRules = getMonthlyFormRules(),
            sourceInfo = AppMonthlyFormSource(appCodeVersion = getAppVersionCode())

        )

        val userMonthlyFormUseCase = UserMonthlyFormUseCase(userMonthlyFormRepository)

        // This fragment owns the view model, so on recreation the provider returns the existing
        // instance and the factory and dependencies built on this call go unused.
        return ViewModelProvider(
            this,
            MonthlyFormViewModelFactory(userMonthlyFormUseCase)
        ).get(MonthlyFormViewModel::class.java)
    }

    /**
     * Returns the long version code as a decimal string, which is sent as source info with the
     * form.
     */
    private fun getAppVersionCode(): String {
        val packageInfo: PackageInfo
        val packageManager: PackageManager = requireContext().packageManager

        try {
            packageInfo = packageManager.getPackageInfo(requireContext().packageName, 0)
            return PackageInfoCompat.getLongVersionCode(packageInfo).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0L.toString()
    }

    private fun getPageViewComponent(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): BaseMonthlyFormPageViewComponent {
        // The rules are built again here, so the page view component gets its own instance,
        // separate from the one in the repository, but both come from the same release version.
        return PageViewComponentFactory(
            monthlyFormRules = getMonthlyFormRules(),
            monthlyFormPage = MonthlyFormPage()
        ).get(
            inflater,
            container,
            MonthlyFormViewPagerAdapterImpl(
                layoutInflater = inflater,
                pageManager = PageViewManagerImpl(
                    MonthlyFormPageViewPresenterFactory()
                )
            )
        )
    }

    /**
     * A new factory and a new rules object are created on each call; they depend only on the
     * release version.
     */
    private fun getMonthlyFormRules(): MonthlyFormRules {
        return MonthlyFormRulesFactory().get(monthlyFormRelease)
    }

    /**
     * Controller success is reported to the outer listener as onMonthlyFormTerminated.
     */
    override fun onMonthlyFormTerminatedWithSuccess() {
        mListener?.onMonthlyFormTerminated()
    }

    override fun onMonthlyFormFailed(cause: MonthlyFormFailureCause) {
        mListener?.onMonthlyFormFailed(cause)
    }
}
