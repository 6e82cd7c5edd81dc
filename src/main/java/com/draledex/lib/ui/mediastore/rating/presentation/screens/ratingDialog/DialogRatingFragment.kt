/*
 * Hosts a swipeable, multi-page rating flow for one resource inside a dialog and reports what the
 * user does as analytics events. onCreate reads the arguments written by newInstance and builds a
 * RatingControllerImpl around a view model whose repository combines a remote push source and a
 * local database source. onCreateView builds the page component and binds its view to the
 * controller. onStart, onStop and onDestroy forward the lifecycle to the controller and attach or
 * detach this fragment as its listener. Controller callbacks arrive in the
 * DialogControllerRatingEvents overrides, which turn them into screen-view and feedback analytics
 * calls.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.draledex.lib.abstracts.AbstractDialogFragment
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.ui.mediastore.rating.data.RatingRepositoryImpl
import com.draledex.lib.ui.mediastore.rating.datasource.database.GlobalRatingDbDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.datasource.mappers.DataSourceRatingMapper
import com.draledex.lib.ui.mediastore.rating.datasource.remote.PushUserRatingApi
import com.draledex.lib.ui.mediastore.rating.datasource.remote.PushUserRatingDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository
import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingController
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.DialogRatingViewModelFactory
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingMapper
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.DialogControllerRatingEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RatingControllerImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RatingEventStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel.DialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.RatingViewMvc
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.RatingViewMvcImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.RatingPageViewComponent
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.adapter.RatingViewPagerAdapterImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView.RatingPageViewPresenterFactory
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManagerImpl
import com.studilib.R

import java.util.Locale

import kotlin.jvm.JvmStatic

class DialogRatingFragment : AbstractDialogFragment(), DialogControllerRatingEvents {

    /**
     * Tells the first onStart apart from later ones, so a stop/start cycle calls the controller's
     * onResume instead of onStart again. It is not written to the saved state, so a recreated
     * fragment starts from false.
     */
    private var mControllerInitialized: Boolean = false

    /**
     * Set in onCreate and cleared in onDestroy. The non-null assertions in onCreateView depend on
     * onCreate having already run.
     */
    private var mController : RatingController<in RatingViewMvc, in DialogControllerRatingEvents>? = null

    // UserRating Module
    private lateinit var mResourceDbId : String
    /**
     * These strings are assigned in onCreate. Because they are read with an empty-string default,
     * a missing argument does not throw.
     */
    private lateinit var mResourceVersionId : String
    private lateinit var mPromoId : String

    // UserRating config
    private lateinit var mUserRatingData: UserRatingModule
    /**
     * Both parcelables are read with a non-null assertion, so a missing argument throws in
     * onCreate. mRatingUiConfig is read again later by the page factory and by onDurationEdited.
     */
    private lateinit var mRatingUiConfig: RatingUiConfig

    companion object {

        /**
         * These keys are the only link between newInstance and onCreate, so the same constant must
         * be used on both sides.
         */
        private const val ARGS_FRAG_RESOURCE_DB_ID = "FRAG_RESOURCE_DB_ID"
        private const val ARGS_FRAG_RESOURCE_VERS_ID = "FRAG_RESOURCE_VERS_ID"
        private const val ARGS_FRAG_PROMO_ID = "FRAG_PROMO_ID"

        // Rating Screen Uis
        private const val ARGS_FRAG_RATING_UI_CONFIG = "FRAG_RATING_UI_CONFIG"
        private const val ARGS_FRAG_USER_RATING_DATA = "FRAG_USER_RATING_DATA"

        /**
         * Used to create an instance of this fragment
         * @param resourceDbId : database id of the rated resource
         * @param resourceVersId : version id of the rated resource
         * @param promoId : promo id handed to the rating controller
         * @param ratingData : resources specific infos
         * @param ratingUiConfig rating screen specific UIs
         * */
        @JvmStatic
        fun newInstance(resourceDbId: String,
                        resourceVersId : String,
                        promoId: String,
                        ratingData: UserRatingModule,
                        ratingUiConfig : RatingUiConfig): DialogRatingFragment {

            // All values go into the arguments bundle rather than fields, so the framework
            // restores them when it recreates the fragment.
            val frag = DialogRatingFragment()
            val args = Bundle()
            args.apply {
                putString(ARGS_FRAG_RESOURCE_DB_ID, resourceDbId)
                putString(ARGS_FRAG_PROMO_ID, promoId)
                putString(ARGS_FRAG_RESOURCE_VERS_ID, resourceVersId)
                putParcelable(ARGS_FRAG_USER_RATING_DATA, ratingData)
                putParcelable(ARGS_FRAG_RATING_UI_CONFIG, ratingUiConfig)
            }
            frag.arguments = args
            return frag

        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getString with a default returns that default when the key is absent, so the assertion
        // here does not fail for a missing string.
        mResourceDbId = requireArguments().getString(ARGS_FRAG_RESOURCE_DB_ID,"")!!
        mPromoId = requireArguments().getString(ARGS_FRAG_PROMO_ID, "")!!
        mResourceVersionId = requireArguments().getString(ARGS_FRAG_RESOURCE_VERS_ID, "")!!
        mUserRatingData = requireArguments().getParcelable<UserRatingModule>(ARGS_FRAG_USER_RATING_DATA)!!
        mRatingUiConfig = requireArguments().getParcelable<RatingUiConfig>(ARGS_FRAG_RATING_UI_CONFIG)!!
        // The arguments must be read before this call, because getDirectoryViewModel builds the
        // database source from mResourceDbId. The host activity must be a MyAbstractActivity,
        // otherwise the cast throws.
        mController = RatingControllerImpl(
                getDirectoryViewModel(),
                mUserRatingData,
                mResourceVersionId,
                mPromoId,
                (activity as MyAbstractActivity).progressDialog
        )
    }

    override fun getAllViews(v: View?) {
       // No-op
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is bound first and the lifecycle owner second. Saved state is restored only on
        // recreation, and only after both bindings are done.
        val viewMvc = RatingViewMvcImpl(getRatingPageViewComponent(inflater,container))
        mController!!.bindViewMvc(viewMvc)
        mController!!.bindViewLifeCycleOwner(viewLifecycleOwner)
        savedInstanceState?.let { mController!!.onRestoreInstanceState(savedInstanceState)}
        return viewMvc.rootView
    }

    /**
     * The controller's state goes into the same bundle that onCreateView later receives as
     * savedInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController?.onSaveInstanceState(outState)
    }

    /**
     * Turning off cancellation stops touches outside the dialog from closing it. On recreation the
     * window animation is set to 0, so only a fresh show plays RatingDialogAnimation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = false
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                if (savedInstanceState != null) {
                    val params = window.attributes
                    params?.windowAnimations = 0
                } else {
                    val params = window.attributes
                    params?.windowAnimations = R.style.RatingDialogAnimation
                }
                // Only tablets get a fixed window size from dimensions. Phones keep the size given
                // by the fragment_dialog theme.
                if (isTablet()) {
                    val height = (resources.getDimension(R.dimen.fragment_dialog_height)).toInt()
                    val width = (resources.getDimension(R.dimen.fragment_dialog_width)).toInt()
                    window.setLayout(width, height)
                }
            }
        }
    }

    /**
     * The listener is attached before the controller starts or resumes, so events fired during
     * those calls reach this fragment.
     */
    override fun onStart() {
        super.onStart()
        mController?.setListener(this)
        if (mControllerInitialized) mController?.onResume()
        else{
            mController?.onStart()
            mControllerInitialized = true
        }
    }

    /**
     * The listener is detached first, so no callback reaches the fragment while the controller
     * stops.
     */
    override fun onStop() {
        mController?.apply {
            setListener(null)
            onStop()
        }
        super.onStop()
    }

    /**
     * After this the controller reference is null, and any later safe call on it does nothing.
     */
    override fun onDestroy() {
        mController?.apply {
            setListener(null)
            onDestroy()
        }
        mController = null
        super.onDestroy()
    }

    override fun isConnected() {
    }

    override fun notConnected() {
    }

    /**
     * The same isTablet resource switches both the theme here and the fixed window size set in
     * onActivityCreated.
     */
    override fun getTheme(): Int {
        return if (isTablet()) R.style.ThemeOverlay_AppCompat_Dialog else R.style.fragment_dialog
    }

    /**
     * Back presses are swallowed and isCancelable is false, so in this class the dialog closes
     * only through onCloseDialogRequested.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                // to prevent button back from closing dialog
            }
        }
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getPageNameForAnalytics(): String = "UserFeedback_screen"


    /**
     * Return the rating dialog viewModel, which can survive configuration changes
     */
    private fun getDirectoryViewModel() : DialogRatingViewModel{

        // The factory and its repository are built on every call. The provider uses the factory
        // only when no view model exists yet for this fragment, so after a configuration change
        // the existing instance comes back.
        return ViewModelProvider(this, DialogRatingViewModelFactory(
            requireActivity().application,
            getRatingRepository(),
            RatingMapper()
        )
        ).get(DialogRatingViewModel::class.java)

    }

    /**
     * Returns a simple Rating Repository Impl
     */
    private fun getRatingRepository() : RatingRepository{


         // The API comes from the host activity's Retrofit instance. The user's token is sent with
         // a "Bearer " prefix.
         val pushUserRatingDataSourceImpl = PushUserRatingDataSourceImpl(
            requireContext(),
             mApi = (activity as MyAbstractActivity).retrofit.create(PushUserRatingApi::class.java),
            mToken =  "Bearer " + UserLMS.getInstance(context).mToken,
             mRatingMapper =  DataSourceRatingMapper()
        )

        // The resource is looked up by mResourceDbId at construction time, so that field must
        // already be set.
        val mGlobalRatingDbDataSource = GlobalRatingDbDataSourceImpl(
            requireContext().contentResolver,
            Resource.getResourceWithDbId(requireContext().contentResolver, mResourceDbId, true)
        )

        // Only the push and database sources are supplied; the other three constructor slots get
        // null.
        return RatingRepositoryImpl(
            null,
            pushUserRatingDataSourceImpl,
            mGlobalRatingDbDataSource,
            null,
            null
        )

    }

    /**
     * UserRating Page View Component , enable a swipe Action for all rating Steps
     */
    private fun getRatingPageViewComponent(inflater: LayoutInflater,
                               container: ViewGroup?) : RatingPageViewComponent{

        // The UI config reaches every page through this chain: presenter factory, then page
        // manager, then adapter.
        val ratingPageViewPresenterFactory = RatingPageViewPresenterFactory(mRatingUiConfig)
        val pageViewManager = PageViewManagerImpl(ratingPageViewPresenterFactory)
        val pageViewAdapter = RatingViewPagerAdapterImpl(inflater,pageViewManager)

        // The order of this list is the order of the pages in the swipe flow.
        val pagesPresentersIndices : List<RatingPageViewPresenterFactory.RatingPageTypes> = listOf(
            // insert here to configure the rating screen
            RatingPageViewPresenterFactory.RatingPageTypes.PT_SATISFACTION,
            RatingPageViewPresenterFactory.RatingPageTypes.PT_DIFFICULTY,
            RatingPageViewPresenterFactory.RatingPageTypes.PT_TIME_SPENT,
            RatingPageViewPresenterFactory.RatingPageTypes.PT_COMMENT
        )

        return RatingPageViewComponent(
            inflater,
            container,
            pageViewAdapter,
            pagesPresentersIndices
        )

    }

    private fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.isTablet)
    }

    // Different events to send from controller

    // UI page events
    override fun onSatisfactionScrolled() {
            // Each scroll callback sends a screen view named after the page that just became
            // visible.
            mFragmentInheritanceHelper.sendScreenViewAnalytics("Satisfaction_screen", activity as MyAbstractActivity)
    }

    override fun onDifficultyScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics("Difficulty_screen",activity as MyAbstractActivity)    }

    override fun onDurationScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics("Duration_screen", activity as MyAbstractActivity)
    }

    override fun onCommentScrolled() {
        mFragmentInheritanceHelper.sendScreenViewAnalytics("Comment_screen", activity as MyAbstractActivity)
    }

    override fun onCloseDialogRequested() {
        // The allowing-state-loss variant does not throw if the controller asks to close after the
        // fragment's state has been saved.
        dismissAllowingStateLoss()
    }

    override fun onDoneButtonClick() {
        // done event
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics("userFeedback", "userFeedback_STATUS",
            "userFeedback_status_DONE", activity as MyAbstractActivity)
    }

    override fun onCancelButtonClick() {
        // abort event
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics("userFeedback", "userFeedback_STATUS",
            "userFeedback_status_ABORTED", activity as MyAbstractActivity)
    }

    override fun onCommentEdited(status: RatingEventStatus) {
        sendFirebaseRatingEvents(status, "userFeedback_COMMENT")
    }

    override fun onSatisfactionEdited(status: RatingEventStatus) {
        sendFirebaseRatingEvents(status, "userFeedback_SATISFACTION")
    }

    override fun onDifficultyEdited(status: RatingEventStatus) {
        sendFirebaseRatingEvents(status, "userFeedback_DIFFICULTY")
    }

    /**
     * The label records which duration input the config selected. For example, with
     * useSliderDuration true and RES_SET, an A/B event with "SLIDER" is sent first, then the
     * rating event "userFeedback_DURATION_SLIDER" with value "userfeedback_duration_slider_SET".
     * With RES_NOT_SET only the second event is sent.
     */
    override fun onDurationEdited(status: RatingEventStatus) {
        val durationTestValue : String = if (mRatingUiConfig.useSliderDuration) "SLIDER" else "PAD"
        if (status == RatingEventStatus.RES_SET) {
            mFragmentInheritanceHelper.sendFeedbackAbTestingEventAnalytics("userFeedback_abTest_duration_fillUp",
                durationTestValue, activity as MyAbstractActivity)
        }
        val event = "userFeedback_DURATION_$durationTestValue"
        sendFirebaseRatingEvents(status, event)
    }


    /**
     * Shared by the four edit callbacks. The event name is sent unchanged as the action, and its
     * lowercased form plus the status becomes the label.
     */
    private fun sendFirebaseRatingEvents (status: RatingEventStatus, userFeedbackEvent: String) {


        // Because this is a when expression over the enum, it must cover every RatingEventStatus
        // value. A new status will not compile until it is mapped here.
        val actionStatus = when (status) {
            RatingEventStatus.RES_SET -> "SET"
            RatingEventStatus.RES_NOT_SET -> "NOT_SET"
        }

        // Example: "userFeedback_COMMENT" with RES_NOT_SET gives "userfeedback_comment_NOT_SET".
        // The lowercasing is independent of the device locale.
        val value = userFeedbackEvent.lowercase(Locale.ROOT) + "_" + actionStatus

        // event : user Feedback, user Feedback on UI, lowercased event with its status
        mFragmentInheritanceHelper.sendFeedbackFeatureEventAnalytics("userFeedback",
            userFeedbackEvent,
            value, activity as MyAbstractActivity)

    }


}
