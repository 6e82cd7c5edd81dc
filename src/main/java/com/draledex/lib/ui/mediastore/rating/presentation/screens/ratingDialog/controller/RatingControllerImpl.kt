/*
 * Runs the rating dialog: it passes view events on to a listener, pushes the user's rating through
 * the view model and reacts to the result of the push. Before onStart or onResume,
 * bindViewLifeCycleOwner must be called, because both observe the view model's live data with that
 * owner through a non-null assertion. A push goes from LOADING (progress shown) to either ERROR
 * (failure animation, then a quit/retry dialog) or SUCCESS (rating marked terminated, persisted,
 * field edits reported, success animation). The progress dialog's animation callbacks then hide
 * the progress and close the dialog or show the error dialog. onStop removes the observers and
 * dismisses the progress, and onDestroy drops the view and owner.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.ui.mediastore.rating.presentation.common.DialogRatingHelper
import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingControllerBase
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.entities.GlobalRatingModule
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewModel.DialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.RatingViewMvc
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData
import com.draledex.module_presentation_base.viewMvc.ViewMvc
import com.studilib.R

class RatingControllerImpl(
    private val mViewModel: DialogRatingViewModel,
    private val mUserRatingData: RatingModule,
    private val mResourceVersionId: String,
    private val mPromoId: String,
    private val mProgressDialog: CircleProgressDialog,
) : RatingControllerBase<RatingViewMvc, DialogControllerRatingEvents>(), RatingViewMvc.Listener,
    CircleProgressDialog.OnStatusChangedListener {


    /**
     * Nullable, so view calls made before bindViewMvc or after onDestroy do nothing.
     */
    private var mViewMvc: RatingViewMvc? = null
    /**
     * Read with !! in initViewModel, so it must be bound before onStart and onResume run.
     */
    private var mLifeCycleOwner: LifecycleOwner? = null
    /**
     * The last ERROR value that was already handled, compared by identity. If the same object is
     * delivered again, for example when observation restarts, the failure animation and dialog are
     * not repeated. A new error object is still handled.
     */
    private var mShownErrorData: Data<GlobalRatingModule>? = null

    override fun getMProgressDialog(): CircleProgressDialog {
        return mProgressDialog
    }

    override fun onCancelButtonClick() {
        hideProgressDialog()
        closeRatingDialog()
    }

    override fun onDurationScrolled() {
        mListener?.onDurationScrolled()
    }

    override fun onSatisfactionScrolled() {
        mListener?.onSatisfactionScrolled()
    }

    override fun onDifficultyScrolled() {
        mListener?.onDifficultyScrolled()
    }

    override fun onCommentScrolled() {
        mListener?.onCommentScrolled()
    }

    override fun onStart() {
        super.onStart()
        // The view is initialized first, then observers are attached, then local data is seeded,
        // so the view is ready when bindData first runs.
        mViewMvc?.initialize()

        initViewModel()
        updateLocalLiveData()
    }

    override fun onResume() {
        super.onResume()
        // onStart has already observed with the same observers. LiveData ignores a repeated
        // observe call that uses the same observer and the same owner.
        initViewModel()
    }

    override fun onStop() {
        mViewMvc?.release()

        releaseViewModel()

        // Stops the progress dialog from staying visible after the screen is stopped.
        mProgressDialog.dismiss()

        super.onStop()
    }

    override fun onDestroy() {
        mViewMvc?.destroy()

        mViewMvc = null
        mLifeCycleOwner = null

        super.onDestroy()
    }


    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        mViewMvc?.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        mViewMvc?.onRestoreInstanceState(bundle)
    }

    override fun registerToObservers() {
        mProgressDialog.setListener(this)
        mViewMvc?.registerListener(this)
    }

    override fun unregisterFromObservers() {
        mProgressDialog.setListener(null)
        mViewMvc?.unregisterListener(this)
    }

    override fun onDoneButtonClick() {
        // Once a push has succeeded, no further push is sent and only the progress dialog is
        // hidden.
        if (checkNotTerminated("onDoneButtonClick()")) {
            if (isConnectedToInternet()) {
                mViewModel.pushUserRating(mPromoId, mResourceVersionId)
            } else {
                val errMsg: String =
                    context.getString(R.string.message_rating_error_no_connectivity)
                showMessage(errMsg, mRetryListener)
                Log.e(
                    TAG(this),
                    "onDoneButtonClick(): ERROR - Cannot perform pushUserRating()! Cause: No internet connectivity"
                )
            }
        } else {
            hideProgressDialog()
        }
    }

    override fun onBackPressed(): Boolean {
        return mViewMvc?.onBackPressed() ?: false
    }

    override fun bindViewMvc(viewMvc: RatingViewMvc) {
        mViewMvc = viewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
        mLifeCycleOwner = viewLifecycleOwner
    }

    private fun updateLocalLiveData() {
        if (checkNotTerminated("updateLocalLiveData()")) {
            // Seeds only when there is no data yet, so a rating the view model already holds is
            // not overwritten by the initial value.
            if (mViewModel.localRatingLiveData.value?.data == null) {
                // Seed the local live data with the initial user rating
                val globalData: Data<RatingModule> = Data(
                    RatingStatus.SUCCESS,
                    mUserRatingData,
                    null,
                    SourceData.SD_SYSTEM
                )
                // postValue delivers the value later on the main thread, not during this call.
                mViewModel.localRatingLiveData.postValue(globalData)
            }
        }
    }

    @MainThread
    private fun checkNotTerminated(methodName: String): Boolean {
        // The flag is kept on the view model and is set only after a successful push.
        if (mViewModel.isRatingTerminated) {
            Log.w(
                TAG(this),
                methodName + ": No need to perform this action. Cause: Rating is already terminated"
            )
            return false
        }
        return true
    }

    override fun getViewMvc(): ViewMvc? {
        return mViewMvc
    }

    @MainThread
    private fun showMessage(message: String, retryListener: DialogInterface.OnClickListener) {
        // Quit asks the listener to close the whole rating dialog, while the negative button uses
        // the retry listener passed in.
        val quitClickListener: DialogInterface.OnClickListener =
            DialogInterface.OnClickListener { _, _ ->
                mListener?.onCloseDialogRequested()
            }

        val messageDialog: MaterialAlertDialogBuilder
            = MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(context.getString(R.string.button_quit), quitClickListener)
            .setNegativeButton(context.getString(R.string.button_retry), retryListener)
        messageDialog.create().show()
    }

    @MainThread
    private fun initViewModel() {
        mViewModel.localRatingLiveData.observe(mLifeCycleOwner!!, mLocalUserRatingData)
        mViewModel.pushRatingLiveData.observe(mLifeCycleOwner!!, mPushDataObserver)
    }


    @MainThread
    private fun releaseViewModel() {
        // Both observers must be removed here so that callbacks cannot reach a stopped view.
        mViewModel.pushRatingLiveData.removeObserver(mPushDataObserver)
        mViewModel.localRatingLiveData.removeObserver(mLocalUserRatingData)
    }

    private val mLocalUserRatingData: Observer<Data<RatingModule>> =
        Observer<Data<RatingModule>> {
            // The emitted value is ignored, and the view receives the live data itself and reads
            // it there.
            mViewMvc?.bindData(mViewModel.localRatingLiveData)
        }

    private val mPushDataObserver: Observer<Data<GlobalRatingModule>> =
        Observer<Data<GlobalRatingModule>> {
            when (it.responseType) {
                RatingStatus.LOADING -> {
                    val msgLoading: String = context.getString(R.string.loading_rating_message_1)
                    showProgressBar(msgLoading)
                }
                // The identity check skips an error object that was already shown.
                RatingStatus.ERROR   -> if (it !== mShownErrorData) {
                    mShownErrorData = it
                    Log.e(
                        TAG(this),
                        "mPushDataObserver - ERROR: pushRatingData failed. Error message: " + it.error
                    )

                    showFailedAnimationAndShowErrorDialog()
                }
                RatingStatus.SUCCESS -> {
                    if (checkNotTerminated("mPushDataObserver")) {
                        Log.i(
                            TAG(this),
                            "mPushDataObserver - PushRatingData succeeded"
                        )

                        // The flag is set before persisting, so a later SUCCESS delivery skips
                        // persisting and reporting and only plays the animation.
                        mViewModel.isRatingTerminated = true
                        // Persisting the pushed global rating
                        mViewModel.persistGlobalRating(it.data!!.mUserRating, it.data!!.mAverageRating)

                        this.checkModificationsAndNotify()

                        showSuccessAnimationAndClose()
                    } else {
                        // The rating was already terminated, for example by a repeated SUCCESS, so
                        // only the animation and close are run.
                        showSuccessAnimationAndClose()
                    }
                }
            }
        }

    @MainThread
    override fun onAnimationFailureDone() {
        // Called after the failure animation. It hides the progress and shows the error dialog,
        // whose retry sends the rating again.
        hideProgressDialog()

        val errMsg = context.getString(R.string.message_rating_error_unknown)
        showMessage(errMsg, mRetryListener)
    }

    @MainThread
    override fun onAnimationSuccessDone() {
        hideProgressDialog()
        // Called after the success animation, and ends the flow by closing the dialog.
        closeRatingDialog()
    }

    /**
     * Retry goes through onDoneButtonClick, so the terminated check and the connectivity check run
     * again.
     */
    private val mRetryListener: DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, _ ->
            onDoneButtonClick()
        }

    /**
     * Tells the listener, for each of four fields, whether the submitted rating set it. These are
     * the comment, satisfaction, difficulty and duration.
     */
    private fun checkModificationsAndNotify() {
        // Returns without notifying when the value has no data. The !! throws if the live data has
        // never held a value.
        val rating: RatingModule = mViewModel.localRatingLiveData.value!!.data ?: return

        // Comment edited
        if (rating.mComment.isEmpty()) {
            mListener?.onCommentEdited(RatingEventStatus.RES_NOT_SET)
        } else {
            mListener?.onCommentEdited(RatingEventStatus.RES_SET)
        }

        // Satisfaction edited
        if (rating.mSatisfactionLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE) {
            mListener?.onSatisfactionEdited(RatingEventStatus.RES_NOT_SET)
        } else {
            mListener?.onSatisfactionEdited(RatingEventStatus.RES_SET)
        }

        // Difficulty edited
        if (rating.mDifficultyLevel == DialogRatingHelper.ModuleRateLevelType.MRT_NONE) {
            mListener?.onDifficultyEdited(RatingEventStatus.RES_NOT_SET)
        } else {
            mListener?.onDifficultyEdited(RatingEventStatus.RES_SET)
        }

        // Duration spent edited
        if (rating.mHoursSpent == 0 && rating.mMinutesSpent == 0) {
            mListener?.onDurationEdited(RatingEventStatus.RES_NOT_SET)
        } else {
            mListener?.onDurationEdited(RatingEventStatus.RES_SET)
        }
    }
}
