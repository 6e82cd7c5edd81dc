/*
 * Runs a request-rating dialog. On OK it checks connectivity and asks the view model to fetch the
 * user rating and the UI config. It then observes the view model's combined LiveData: while
 * loading it shows a progress dialog, on error it opens an alert with close and retry buttons, and
 * on a remote success it passes both results to the listener. Observation is attached in onStart
 * and onResume and removed in onStop, so bindViewLifeCycleOwner must run before onStart. The view
 * model's isRatingTerminated flag is shared: this controller sets it on success and reads it in
 * onStop.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.controller

import android.content.DialogInterface
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingControllerBase
import com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel.RatingStatus
import com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller.RequestControllerRatingEvents
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.ModuleRequestRating
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities.RequestRatingResult
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewModel.RequestDialogRatingViewModel
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.viewMvc.RequestRatingViewMvc
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData
import com.draledex.module_presentation_base.viewMvc.ViewMvc
import com.studilib.R

class RequestRatingControllerImpl(
  private val mViewModel: RequestDialogRatingViewModel,
  private val mModuleRequestRating: ModuleRequestRating,
  private val mProgressDialog: CircleProgressDialog
) : RatingControllerBase<RequestRatingViewMvc, RequestControllerRatingEvents>(),
    RequestRatingViewMvc.Listener {

  companion object {
    private val TAG = "RequestDialogRatingC..."
  }

  private var mLifeCycleOwner: LifecycleOwner? = null
  private var mViewMvc: RequestRatingViewMvc? = null
  /**
   * Holds the last error Data that was shown, compared by reference. If the same instance is
   * delivered again, for example after the observer is reattached in onResume, no second alert
   * opens.
   */
  private var mShownErrorData: Data<RequestRatingResult>? = null


  private val mFetchDataObserver = Observer<Data<RequestRatingResult>> { userRatingDataWithUiConfig ->

    when (userRatingDataWithUiConfig.responseType) {

      // The reference comparison means only a newly posted error object triggers the log, the
      // progress hide and the alert.
      RatingStatus.ERROR -> if (userRatingDataWithUiConfig !== mShownErrorData) {
        mShownErrorData = userRatingDataWithUiConfig
        Log.e(
          TAG,
          "mFetchDataObserver - ERROR: fetchRatingData failed. Error message: ${userRatingDataWithUiConfig.error}"
        )
        hideProgressDialog()
        val message = context.getString(R.string.message_rating_error_unknown)
        showMessage(message = message, retryListener = mRetryListener)
      }
      RatingStatus.LOADING -> {
        val message = context.getString(R.string.loading_rating_message_1)
        showProgressBar(message)
      }
      RatingStatus.SUCCESS -> {
        // Only remote-sourced successes are handled. When a listener is present, the source is
        // rewritten to SD_SYSTEM before notifying it. If the same Data object is delivered again
        // after re-observing, it fails this check, so the listener is not called twice.
        if (userRatingDataWithUiConfig.source == SourceData.SD_REMOTE) {
          // With this flag set, onStop skips dismissing the progress dialog, which has already
          // been hidden on the next line.
          mViewModel.isRatingTerminated = true // OK, job is done!
          hideProgressDialog()
          mListener?.let { listener ->
            userRatingDataWithUiConfig.source = SourceData.SD_SYSTEM
            // The non-null assertions rely on the view model posting SUCCESS only after both the
            // rating and the UI config have succeeded and been stored in the result.
            listener.onRatingDataFetched(
              userRatingDataWithUiConfig.data!!.userRatingModule!!,
              userRatingDataWithUiConfig.data!!.ratingUiConfig!!
            )
          }
        }
      }
    }
  }

  /**
   * Retry goes through the same path as OK, so the connectivity check runs again before any
   * refetch.
   */
  private val mRetryListener = DialogInterface.OnClickListener { _, _ ->
    onOkClicked()
  }

  override fun getMProgressDialog(): CircleProgressDialog = mProgressDialog

  override fun onStart() {
    super.onStart()
    initViewModel()
  }

  override fun onStop() {
    // The observer is removed first, so no LiveData update can reopen dialogs while the controller
    // is stopping.
    releaseViewModel()
    if (!mViewModel.isRatingTerminated) {
      // DON'T dismiss dialog when the ViewModel finished fetching the rating data
      getMProgressDialog().dismiss()
    }
    super.onStop()
  }

  override fun onResume() {
    super.onResume()
    // observe the ViewModel again when resuming
    initViewModel()
  }

  override fun onDestroy() {
    super.onDestroy()
    mLifeCycleOwner = null
  }

  /**
   * The results do not come back from this call. They arrive later through mFetchDataObserver, and
   * the view model itself ignores the request while data is present or a fetch is loading.
   */
  override fun onOkClicked() {
    if (isConnectedToInternet()) {
      // OK, Connectivity is present, proceed. The observable upper will act if any error occurs.
      mViewModel.fetchUserRating(mModuleRequestRating.promoId, mModuleRequestRating.resourceVersionId)
    } else {
      // NOK, no internet connectivity, display proper message.
      val message = context.getString(R.string.message_rating_error_no_connectivity)
      showMessage(message = message, retryListener = mRetryListener)
      Log.e(
        TAG,
        "onOkClicked(): ERROR - Cannot perform fetchUserRating()! Cause: No internet connectivity"
      )
    }
  }

  /**
   * Hides any progress dialog before handing control to the listener, so no spinner is left
   * showing.
   */
  override fun onCancelClicked() {
    hideProgressDialog()
    mListener?.onIgnoreRequested()
  }

  override fun bindViewMvc(viewMvc: RequestRatingViewMvc) {
    mViewMvc = viewMvc
  }

  override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
    mLifeCycleOwner = viewLifecycleOwner
  }

  override fun getViewMvc(): ViewMvc? = mViewMvc

  /**
   * Requires bindViewLifeCycleOwner to have run, because the owner is dereferenced with a non-null
   * assertion; after onDestroy clears it, this throws.
   */
  private fun initViewModel() {
    mViewModel.fetchRatingLiveData.observe(mLifeCycleOwner!!, mFetchDataObserver)
  }

  private fun releaseViewModel() {
    mViewModel.fetchRatingLiveData.removeObserver(mFetchDataObserver)
  }

  /**
   * The alert cannot be cancelled, so the user must pick a button: the one labelled cancel asks
   * the listener to close the dialog, and the one labelled retry runs retryListener.
   */
  private fun showMessage(message: String?, retryListener: DialogInterface.OnClickListener) {
    val closeListener = DialogInterface.OnClickListener { _, _ -> mListener?.onCloseDialogRequested() }

    MaterialAlertDialogBuilder(context)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(context.getString(R.string.button_cancel), closeListener)
        .setNegativeButton(context.getString(R.string.button_retry), retryListener)
        .create()
        .show()
  }

  override fun registerToObservers() {
    mViewMvc?.registerListener(this)
  }

  override fun unregisterFromObservers() {
    mViewMvc?.unregisterListener(this)
  }

  /**
   * Returns true unconditionally, whatever the state of the fetch.
   */
  override fun onBackPressed(): Boolean {
    return true
  }
}
