/*
 * Shows a bottom sheet that asks the user whether to rate a module, and on acceptance opens the
 * full rating dialog in its place. newInstance packs the ids and the module rate into arguments,
 * and onCreate reads them back, builds the view model on a hand-assembled repository and creates
 * the controller. onCreateView builds the view and binds it to the controller, which reports back
 * through the RequestControllerRatingEvents callbacks. Those callbacks log analytics, show
 * DialogRatingFragment and dismiss this sheet. The controller's listener is set in onStart and
 * cleared in onStop, so callbacks arrive only while the fragment is started.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog

import android.app.Application
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draledex.lib.abstracts.AbstractBottomSheetDialogFragment
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.mediastore.rating.data.RatingRepositoryImpl
import com.draledex.lib.ui.mediastore.rating.data.dataSource.FetchRatingRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigCacheDataSource
import com.draledex.lib.ui.mediastore.rating.data.dataSource.RatingUiConfigRemoteDataSource
import com.draledex.lib.ui.mediastore.rating.datasource.cache.RatingUiConfigCacheDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingUiConfigMapper
import com.draledex.lib.ui.mediastore.rating.datasource.remote.FetchRatingApi
import com.draledex.lib.ui.mediastore.rating.datasource.remote.FetchUserRatingDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.datasource.remote.RatingUiConfigRemoteDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.DialogRatingViewModelFactory
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.DialogRatingFragment
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RequestControllerRatingEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.controller.RequestRatingControllerImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.ModuleRequestRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel.RequestDialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewMvc.RequestRatingViewMvc
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class RequestRatingFragment : AbstractBottomSheetDialogFragment(), RequestControllerRatingEvents {

     /**
      * Read from arguments in onCreate and used both in ModuleRequestRating and in the rating
      * dialog's arguments; as a lateinit it throws if read before onCreate.
      */
     private lateinit var mResourceVersionID: String
    private var mModuleRequestRating: ModuleRequestRating? = null
     /**
      * Only forwarded to DialogRatingFragment.newInstance; nothing else in this class reads it.
      */
     private lateinit var mResourceDbId: String
    /**
     * Created in onCreate and set to null in onDestroy; lifecycle methods use safe calls, while
     * onCreateView relies on it already existing.
     */
    private var mController: RequestRatingControllerImpl? = null
    private var mViewMvc: RequestRatingViewMvc? = null

    companion object {
        /**
         * Argument keys stay private, so arguments should only be built through newInstance; only
         * the fragment tag is public for callers.
         */
        private const val ARGS_FRAG_MODULE_RATE = "FRAG_MODULE_RATE"
        private const val ARGS_FRAG_PROMO_ID = "FRAG_PROMO_ID"
        private const val ARGS_FRAG_RESOURCE_DB_ID = "FRAG_RESOURCE_DB_ID"
        private const val ARGS_FRAG_RESOURCE_VERS_ID = "FRAG_RESOURCE_VERS_ID"
        const val TAG_RATING_REQUEST_BOTTOM_DIALOG_FRAGMENT = "FRAG_RATING_REQUEST_BOTTOM_DIALOG"

        /**
         * A moduleRate of "4.5" is stored as 4.5 and "" as NaN; any other non-numeric text,
         * including "4,5", makes parseDouble throw NumberFormatException.
         */
        @JvmStatic
        fun newInstance(
            resourceDbId: String,
            resourceVersionID: String,
            promoId: String,
            moduleRate: String,
        ): RequestRatingFragment {
            val arguments = Bundle()

            // An empty rate is stored as NaN and displayed as an empty string
            if (moduleRate.isEmpty()) {
                arguments.putDouble(ARGS_FRAG_MODULE_RATE, java.lang.Double.NaN)
            } else {
                arguments.putDouble(ARGS_FRAG_MODULE_RATE, java.lang.Double.parseDouble(moduleRate))
            }

            arguments.putString(ARGS_FRAG_RESOURCE_DB_ID, resourceDbId)
            arguments.putString(ARGS_FRAG_PROMO_ID, promoId)
            arguments.putString(ARGS_FRAG_RESOURCE_VERS_ID, resourceVersionID)

            val fragment = RequestRatingFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The NaN default matches the empty-rate encoding, so a missing key behaves like an empty
        // rate.
        val moduleRate = requireArguments().getDouble(ARGS_FRAG_MODULE_RATE, java.lang.Double.NaN)
        val promoId = requireArguments().getString(ARGS_FRAG_PROMO_ID, "")
         mResourceVersionID = requireArguments().getString(ARGS_FRAG_RESOURCE_VERS_ID, "")
         mResourceDbId = requireArguments().getString(ARGS_FRAG_RESOURCE_DB_ID, "")
        mModuleRequestRating = ModuleRequestRating(mResourceVersionID, promoId!!, moduleRate)
         // The host activity must be a MyAbstractActivity to supply its progress dialog; a null or
         // different activity throws here.
         mController = RequestRatingControllerImpl(getDirectoryViewModel(), mModuleRequestRating!!, (activity as MyAbstractActivity?)!!.progressDialog)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A NaN rate becomes "", so the view gets an empty string rather than "NaN".
        val ratingMoyenDisplayed = formatRatingValue(mModuleRequestRating!!.moduleRate)
        mViewMvc = RequestRatingViewMvc(inflater, container, ratingMoyenDisplayed)

        // The view is bound first and the view lifecycle owner second, each time a new view is
        // created.
        mController!!.bindViewMvc(mViewMvc!!)
        mController!!.bindViewLifeCycleOwner(viewLifecycleOwner)

        // Restoration runs after binding, so the controller already holds the new view when it
        // applies the saved state.
        if (savedInstanceState != null) {
            mController!!.onRestoreInstanceState(savedInstanceState)
        }
         return mViewMvc!!.rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The expanded state is applied in the show listener, once the dialog is being shown.
        dialog.setOnShowListener { d: DialogInterface -> setUpDialogBehaviour(d as BottomSheetDialog) }
        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Safe call because the controller is null once onDestroy has run.
        mController?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mController?.setListener(this)
        mController?.onStart()
    }

    override fun onStop() {
        // The listener is detached before the controller stops, so no callback reaches the
        // fragment during or after stopping.
        mController?.setListener(null)
        mController?.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        // Clears the listener again before releasing the controller, so a controller that was
        // never stopped does not keep a reference to this fragment.
        mController?.setListener(null)
        mController?.onDestroy()
        mController = null
        super.onDestroy()
    }

    override fun isConnected() {

    }

    override fun notConnected() {

    }

    override fun getAllViews(v: View?) {

    }

    override fun getTitle(): String {

        return ""

    }

    override fun onCloseDialogRequested() {
        // dismissAllowingStateLoss does not throw if the fragment state has already been saved.
        dismissAllowingStateLoss()
    }

     /**
      * Accept path: log the decision, show the rating dialog, log the A/B event, then dismiss this
      * sheet, in that order.
      */
     override fun onRatingDataFetched(
        ratingData: UserRatingModule,
        ratingUiConfig: RatingUiConfig,
    ) {
         mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
            "requestFeedback",
            "requestFeedback_USER_DECISION",
            "requestFeedback_user_decision_ACCEPTED",
            activity as MyAbstractActivity
        )

         // The activity's fragment manager is used, so the rating dialog is not tied to this
         // sheet, which dismisses itself right afterwards.
         getRatingFragment(ratingData, ratingUiConfig).show(
            requireActivity().supportFragmentManager,
            "TAG_RATING_DIALOG_FRAGMENT "
        )

         mFragmentInheritanceHelper.sendFeedbackAbTestingEventAnalytics(
            "abTesting_feedback_duration_trigger",
            activity = activity as MyAbstractActivity
        )

         dismissAllowingStateLoss()
    }

     /**
      * Refuse path: logs the refusal and closes without showing the rating dialog.
      */
     override fun onIgnoreRequested() {
          mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics(
            "requestFeedback",
            "requestFeedback_USER_DECISION",
            "requestFeedback_user_decision_REFUSED",
            activity as MyAbstractActivity
        )

         onCloseDialogRequested()
    }

    override fun getPageNameForAnalytics(): String {
         return "Request_feedback_screen"
    }

    /**
     * DecimalFormat "#.#" keeps at most one fraction digit with HALF_EVEN rounding, for example
     * 4.5 gives "4,5", 4.0 gives "4", 3.96 gives "4" and 4.25 gives "4,2".
     */
    private fun formatRatingValue(moduleRateValue: Double): String {
        if (moduleRateValue.isNaN()) {
            return ""
        }

        // Only the decimal separator is forced to a comma; the other symbols follow the default
        // locale.
        val symbols = DecimalFormatSymbols(Locale.getDefault())
        symbols.decimalSeparator = ','
        val decimalFormat = DecimalFormat("#.#", symbols)
        var value = decimalFormat.format(moduleRateValue)
        if (value.endsWith(",0")) {
            value = value.replace(",0", "")
        }
        return value
    }

    /**
     * Removes any fragment already registered under the rating dialog's tag before creating a new
     * one, so repeated accepts do not stack dialogs; the removal is committed asynchronously.
     */
    private fun getRatingFragment(
        ratingData: UserRatingModule,
        ratingUiConfig: RatingUiConfig,
    ): DialogRatingFragment {
        val dialog = requireActivity().supportFragmentManager
            .findFragmentByTag("TAG_RATING_DIALOG_FRAGMENT ")

        if (dialog != null)
            requireActivity().supportFragmentManager.beginTransaction().remove(dialog).commit()

        return DialogRatingFragment.newInstance(
            mResourceDbId,
            mResourceVersionID,
            mModuleRequestRating!!.promoId,
            ratingData,
            ratingUiConfig

        )
    }

    /**
     * Forces the sheet to open fully expanded rather than in the behaviour's default collapsed or
     * peek state.
     */
    private fun setUpDialogBehaviour(bottomSheetDialog: BottomSheetDialog) {
        val behavior = bottomSheetDialog.behavior
        if (behavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The provider is scoped to this fragment, so an existing RequestDialogRatingViewModel is
     * returned if there is one; the factory and its repository are built on every call but only
     * used when a new instance is created.
     */
    private fun getDirectoryViewModel(): RequestDialogRatingViewModel {
        val application: Application = requireActivity().application
        val ratingRepository = ratingRepository
        val ratingMapper = RatingMapper()
        val factory: DialogRatingViewModelFactory = DialogRatingViewModelFactory(
            application,
            ratingRepository,
            ratingMapper
        )

        return ViewModelProvider(
            this,
            factory
        )[RequestDialogRatingViewModel::class.java]
    }

    /**
     * Builds a new repository graph on every read: a remote rating source using the host
     * activity's Retrofit and the user's token, a Firebase Remote Config source for the UI config,
     * and a cache source, with two constructor arguments passed as null.
     */
    private val ratingRepository: RatingRepository
        get() {
            val dataSourceRatingMapper = DataSourceRatingMapper()
            // The token is read when the repository is built, so the data source holds the value
            // that was current at that moment.
            val token = "Bearer " + UserLMS.getInstance(context).mToken

            // Like onCreate, this requires the host activity to be a MyAbstractActivity and throws
            // otherwise.
            val fetchRatingApi: FetchRatingApi = (activity as MyAbstractActivity?)!!.retrofit.create(
                FetchRatingApi::class.java
            )
            val ratingUiConfigMapper = DataSourceRatingUiConfigMapper()
            val fetchUserRatingDataSourceImpl: FetchRatingRemoteDataSource =
                FetchUserRatingDataSourceImpl(
                    requireContext(),
                    fetchRatingApi,
                    token,
                    dataSourceRatingMapper
                )
            val ratingUiDataSource = FirebaseRemoteConfig.getInstance()
            val ratingUiConfigRemoteDataSource: RatingUiConfigRemoteDataSource =
                RatingUiConfigRemoteDataSourceImpl(
                    ratingUiDataSource,
                    ratingUiConfigMapper
                )

            // Built on requireContext(), so this getter throws if the fragment is not attached.
            val cacheDataSource: RatingUiConfigCacheDataSourceImpl =
                RatingUiConfigCacheDataSourceImpl(
                    requireContext()
                )

            val ratingUiConfigCacheDataSource: RatingUiConfigCacheDataSource = cacheDataSource
            return RatingRepositoryImpl(

                fetchUserRatingDataSourceImpl,
                null,
                null,
                ratingUiConfigRemoteDataSource,
                ratingUiConfigCacheDataSource
            )

        }


}
