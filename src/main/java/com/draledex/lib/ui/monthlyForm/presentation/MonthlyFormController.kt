/*
 * Drives the monthly form screen by turning the view model's fetch and push LiveData states
 * (LOADING, SUCCESS, ERROR) into progress-dialog updates, view calls and alert dialogs.
 * bindViewMvc and bindViewLifeCycleOwner must run before onStart, which throws without a view and
 * dereferences the owner with !!. Sending goes from the view's onSendFormClicked through
 * connectivity and rating checks to viewModel.pushUserAnswers, then through the push observer to a
 * success or failure animation, whose end callbacks update the view or offer a retry. The view
 * model's failureCause and isFormTerminated are the shared state deciding which dialog appears and
 * which outcome the listener gets.
 */
package com.draledex.lib.ui.monthlyForm.presentation

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.ui.monthlyForm.data.datasource.ServerResponseError
import com.draledex.lib.ui.monthlyForm.domain.RatingAnswersValidator
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewModel.MonthlyFormViewModel
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.MonthlyFormViewMvc
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.controllers.ControllerMvc
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus
import com.draledex.module_presentation_base.livedata.SourceData
import com.studilib.R

/**
 * Listens both to the view and to the progress dialog, so user taps and animation endings all come
 * back through this class.
 */
class MonthlyFormController(private val viewModel: MonthlyFormViewModel,
                            private val progressDialog: CircleProgressDialog)
    :  ControllerMvc<MonthlyFormViewMvc>,
    MonthlyFormViewMvc.Listener,
    CircleProgressDialog.OnStatusChangedListener {

    /**
     * Gets the final outcome; success is also reported when the server says the form was already
     * submitted.
     */
    interface Listener: ControllerMvc.Listener {
        fun onMonthlyFormTerminatedWithSuccess()
        fun onMonthlyFormFailed(cause: MonthlyFormFailureCause)
    }

    /**
     * Read with !! in initViewModel, so it must be bound before onStart or onResume.
     */
    private var mLifeCycleOwner: LifecycleOwner? = null
    private var mViewMvc: MonthlyFormViewMvc? = null
    /**
     * Holds every alert dialog shown so onStop can dismiss them all and clear the list.
     */
    private val mDialogList: ArrayList<AlertDialog> = ArrayList()

    private var mListener: Listener? = null

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    override fun onStart() {
        if(mViewMvc ==  null)
            throw IllegalStateException("${TAG(this)} - onStart() : " +
                    "ERROR - ViewMvc must NOT be NULL")

        registerToObservers()

        // Observers attach before the fetch starts, so whatever state fetchUserAnswers posts
        // reaches mFetchLiveDataObserver.
        mViewMvc!!.initialize()
        initViewModel()
        fetchFormData()
    }

    /**
     * Undoes onStart: listeners and observers are removed, then the progress dialog and every
     * tracked alert are dismissed.
     */
    override fun onStop() {
        mViewMvc?.release()
        releaseViewModel()
        unregisterFromObservers()
        progressDialog.dismiss()
        mDialogList.forEach { it.dismiss()  }
        mDialogList.clear()
    }

    /**
     * Re-attaches listeners and observers without fetching again; LiveData then re-delivers each
     * observer's latest value.
     */
    override fun onResume() {
        registerToObservers()
        initViewModel()
    }

    /**
     * Runs onStop's cleanup first, then drops the view and owner; onStart throws until a view is
     * bound again.
     */
    override fun onDestroy() {
        onStop()
        mViewMvc?.destroy()
        mViewMvc = null
        mLifeCycleOwner = null
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        mViewMvc?.onSaveInstanceState(bundle)
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        mViewMvc?.onRestoreInstanceState(bundle)
    }

    /**
     * Without a bound view this returns false, leaving back handling to the caller.
     */
    override fun onBackPressed()
    = mViewMvc?.onBackPressed() ?: false

    override fun bindViewMvc(viewMvc: MonthlyFormViewMvc) {
        mViewMvc = viewMvc
    }

    override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
        mLifeCycleOwner = viewLifecycleOwner
    }

    /**
     * Called from both onStart and onResume, so listeners are set again on each resume.
     */
    private fun registerToObservers() {
        progressDialog.setListener(this)
        mViewMvc?.registerListener(this)
    }

    private fun unregisterFromObservers() {
        progressDialog.setListener(null)
        mViewMvc?.unregisterListener(this)
    }


    ////   -- MonthlyFormViewMvc.Listener impl   ////
    override fun onFormTerminated() {
        mListener?.onMonthlyFormTerminatedWithSuccess()
    }

    /**
     * Also reached from the retry dialog. Being offline is treated as final: failureCause becomes
     * CONNECTIVITY and the leave dialog marks the form terminated, while invalid ratings only show
     * a dialog and keep the user on the form.
     */
    override fun onSendFormClicked() {
        if(!isConnectedToInternet()){
            viewModel.failureCause = MonthlyFormFailureCause.CONNECTIVITY
            showErrorMessageBeforeToLeave()
            return
        }
        if(!checkRatingAnswersValidity()){
            showErrorMessageWithoutLeaving()
            return
        }

        viewModel.pushUserAnswers()
    }

    /**
     * Checks the five ratings in order and stops at the first one the validator rejects; takeIf
     * turns false into null so the elvis returns false. The dialog shown on failure tells the user
     * every rating must be above zero.
     */
    private fun checkRatingAnswersValidity(): Boolean {
        val validator = RatingAnswersValidator()

        val userMonthlyForm = viewModel.getUserMonthlyForm()

        validator.isValid(userMonthlyForm.accueilRating.level.ordinal)
            .takeIf { it == true } ?: return false
        validator.isValid(userMonthlyForm.contenuRating.level.ordinal)
            .takeIf { it == true } ?: return false
        validator.isValid(userMonthlyForm.formateurRating.level.ordinal)
            .takeIf { it == true } ?: return false
        validator.isValid(userMonthlyForm.toolsRating.level.ordinal)
            .takeIf { it == true } ?: return false
        validator.isValid(userMonthlyForm.accompagnementRating.level.ordinal)
            .takeIf { it == true } ?: return false

        return true
    }

    ////   -- CircleProgressDialog.OnStatusChangedListener impl   ////
    override fun onAnimationSuccessDone() {
        hideProgressDialog()

        mViewMvc?.onFormSentSuccessfully()
        viewModel.isFormTerminated = true
    }

    /**
     * The failure animation always ends in the retry dialog, not the leave dialog.
     */
    override fun onAnimationFailureDone() {
        hideProgressDialog()

        showErrorMessageWithRetry()
    }

    /**
     * LOADING uses getContext()!!, which throws if no view root is bound; SUCCESS hands the
     * LiveData itself to the view rather than data.data.
     */
    private val mFetchLiveDataObserver = Observer<Data<UserMonthlyForm>> { data ->
        when (data.responseType) {
            DefaultDataStatus.LOADING -> {
                showProgressBar(getContext()!!.getString(R.string.loading_monthly_form_message))
            }
            DefaultDataStatus.SUCCESS -> {
                mViewMvc?.bindData(viewModel.fetchLiveData)
                hideProgressDialog()
            }
            DefaultDataStatus.ERROR -> {
                Log.e(TAG(this),"mFetchLiveDataObserver - ERROR:" +
                        " fetch form data failed. Error message: ${data.error}")
                manageFetchErrorResult(data)
            }
        }

    }

    /**
     * Receives push states, including the latest value re-delivered when initViewModel observes
     * again.
     */
    private val mPushDataObserver = Observer<Data<ServerResponseError>> { data ->
        when (data.responseType) {
            DefaultDataStatus.LOADING -> {
                showProgressBar(getContext()!!.getString(R.string.loading_monthly_form_message))
            }
            DefaultDataStatus.SUCCESS -> {
                // Once the form is terminated, a re-delivered SUCCESS must not replay the success
                // animation.
                if(viewModel.isFormTerminated)
                    return@Observer

                Log.i(TAG(this),"mPushDataObserver - Push Form Data succeeded")
                progressDialog.showSuccessAnimationAsync()
            }
            DefaultDataStatus.ERROR -> {
                Log.e(TAG(this),
                    "mPushDataObserver - ERROR: push form data failed. Error message: " +
                        "${data.error}, ErrorCode: ${data.data?.code}")
                managePushErrorResult(data)
            }
        }
    }


    ////   PRIVATE METHODS   ////
    private fun getContext(): Context? {
        return mViewMvc?.getRootView()?.context
    }

    /**
     * No context counts as offline.
     */
    private fun isConnectedToInternet(): Boolean {
        val context = getContext() ?: return false
        return ConnectivityHelper.isConnectedToNetwork(context)
    }

    private fun fetchFormData() {
        viewModel.fetchUserAnswers()
    }

    private fun initViewModel() {
        viewModel.fetchLiveData.observe(mLifeCycleOwner!!,mFetchLiveDataObserver)
        viewModel.pushLiveData.observe(mLifeCycleOwner!!,mPushDataObserver)

    }

    private fun releaseViewModel() {
        viewModel.pushLiveData.removeObserver(mPushDataObserver)
        viewModel.fetchLiveData.removeObserver(mFetchLiveDataObserver)
    }

    /**
     * A remote failure becomes SERVER, any other source UNKNOWN; a fetch error always ends in the
     * leave dialog.
     */
    private fun manageFetchErrorResult(
        data: Data<UserMonthlyForm>
    ) {
        if(data.source == SourceData.SD_REMOTE)
            viewModel.failureCause = MonthlyFormFailureCause.SERVER
        else
            viewModel.failureCause = MonthlyFormFailureCause.UNKNOWN

        hideProgressDialog()
        showErrorMessageBeforeToLeave()
    }

    /**
     * Three outcomes: a remote PF_FORM_ALREADY_SUBMITTED error gets the already-submitted dialog;
     * otherwise a terminated form gets the leave dialog; otherwise the failure animation plays
     * and, through onAnimationFailureDone, leads to the retry dialog. For example, a local error
     * while not terminated sets UNKNOWN and plays the failure animation.
     */
    private fun managePushErrorResult(
        data: Data<ServerResponseError>
    ) {
        if(data.source == SourceData.SD_REMOTE)
            viewModel.failureCause = MonthlyFormFailureCause.SERVER
        else
            viewModel.failureCause = MonthlyFormFailureCause.UNKNOWN

        if(viewModel.failureCause == MonthlyFormFailureCause.SERVER &&
            data.data == ServerResponseError.PF_FORM_ALREADY_SUBMITTED) {
            hideProgressDialog()
            showErrorMessageFormAlreadySubmitted()
            return
        }

        if(viewModel.isFormTerminated){
            hideProgressDialog()
            showErrorMessageBeforeToLeave()
            return
        }

        progressDialog.showFailedAnimationAsync()
    }


    ////  -- UI Methods  ////
    private fun showProgressBar(message: String) {
        // Only shown when hidden, so a repeated LOADING keeps the first message.
        if(!progressDialog.isShowing) {
            progressDialog.setMessage(message)
            progressDialog.show()
        }
    }

    private fun hideProgressDialog(){
        // Fades out only if showing, so callers can hide unconditionally.
        if(progressDialog.isShowing){
            progressDialog.closeWithAlpha()
        }
    }

    /**
     * Clears isFormTerminated so a later push result is handled again; if no context is available
     * the flag still changes but nothing is shown.
     */
    private fun showErrorMessageWithoutLeaving(){
        viewModel.isFormTerminated = false
        val context = getContext() ?: return

        val dialog = MaterialAlertDialogBuilder(context)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setMessage("Les évaluations doivent-être supérieures à Zéro.\n" +
                    "Merci de vérifier vos réponses avant de réessayer.")
            .setCancelable(false)
            .setTitle("Une erreur est survenue")
            .setPositiveButton(context.getString(R.string.dialog_button_close)) {
                    // Only dismisses; the listener is not told and the user stays on the form.
                    dialog, _ -> dialog.dismiss()
            }
            .create()

        mDialogList.add(dialog)
        dialog.show()
    }

    private fun showErrorMessageBeforeToLeave(){
        // The flag is set before the context check, so it changes even when no dialog can be
        // shown.
        viewModel.isFormTerminated = true
        val context = getContext() ?: return

        val dialog =
            MaterialAlertDialogBuilder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("Malheureusement le formulaire n'a pas pu être enregistré " +
                        "et nous vous prions de nous en excuser.\n" +
                        "Il vous sera de nouveau soumis lors de votre prochaine connexion.\n" +
                        "Merci.")
                .setCancelable(false)
                .setTitle("Une erreur est survenue")
                .setPositiveButton(context.getString(R.string.dialog_button_close)) {
                        // The dialog cannot be cancelled, so this button is the only way out and
                        // reports the stored failureCause.
                        _, _ -> mListener?.onMonthlyFormFailed(viewModel.failureCause)
                }
                .create()

        mDialogList.add(dialog)
        dialog.show()
    }

    /**
     * Leaves both flags untouched; closing is reported as success because the server already holds
     * a form for the period.
     */
    private fun showErrorMessageFormAlreadySubmitted(){
        val context = getContext() ?: return

        val dialog =
            MaterialAlertDialogBuilder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage("Nous sommes désolés mais un formulaire a déjà été soumis " +
                        "pour la période en cours.\n" +
                        "Vos réponses n'ont pas été prises en compte."
                )
                .setCancelable(false)
                .setTitle("Oups!")
                .setPositiveButton(context.getString(R.string.dialog_button_close)) {
                        _, _ -> mListener?.onMonthlyFormTerminatedWithSuccess()
                }
                .create()

        mDialogList.add(dialog)
        dialog.show()
    }
    /**
     * failureCause still holds the value set by the push error, which the cancel path passes on
     * through the leave dialog.
     */
    private fun showErrorMessageWithRetry(){
        val context = getContext() ?: return

        val dialog =
            MaterialAlertDialogBuilder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle("Une erreur est survenue")
                .setMessage("Oups! Une erreur est survenue lors de l'envoi du formulaire. " +
                        "Souhaitez-vous réessayer?")
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.button_retry)) {
                    // Retry reruns the full send path, connectivity and rating checks included.
                    _,_ -> onSendFormClicked()
                }
                .setPositiveButton(context.getString(R.string.button_cancel)) {
                        // Cancel turns the failure final: the leave dialog marks the form
                        // terminated and reports failureCause.
                        _, _ -> showErrorMessageBeforeToLeave()
                }
                .create()

        mDialogList.add(dialog)
        dialog.show()
    }
}
