/*
 * Decides whether to show a monthly form dialog and stores the outcome in the default shared
 * preferences. After initialize() builds the two use cases, startAsync() runs a series of guards.
 * It then asks the remote-config use case whether the form is enabled and, on yes or on error,
 * fetches the form metadata and shows MonthlyFormFragment if the metadata asks for it. The
 * fragment reports back through the MonthlyFormListener callbacks, which dismiss it and update the
 * stored failure cause and time stamp that shouldShowMonthlyForm() reads on the next start.
 * onResume() and onPause() decide whether a dialog may be shown now or must be parked in
 * pendingDialog.
 */
package com.draledex.lib.ui.monthlyForm

import android.content.Context
import android.preference.PreferenceManager

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.monthlyForm.data.MetadataMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.data.RemoteConfigMonthlyFormRepositoryImpl
import com.draledex.lib.ui.monthlyForm.datasource.FetchMetadataMonthlyFormRemoteDataSourceImpl
import com.draledex.lib.ui.monthlyForm.datasource.FetchRemoteConfigMonthlyFormDataSourceImpl
import com.draledex.lib.ui.monthlyForm.datasource.MonthlyFormApi
import com.draledex.lib.ui.monthlyForm.domain.entities.ErrorSource
import com.draledex.lib.ui.monthlyForm.domain.entities.MFDomainData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormMetaData
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.domain.usecases.MetadataMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.domain.usecases.RemoteConfigMonthlyFormUseCase
import com.draledex.lib.ui.monthlyForm.presentation.MonthlyFormFragment
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormFailureCause
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.loge
import com.draledex.module_presentation_base.extensions.logi
import com.studilib.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Call initialize() once, then startAsync(). onResume(), onPause() and onDestroy() must follow the
 * host's lifecycle, because they decide whether dialogs may be shown and when subscriptions end.
 */
class MonthlyFormFragmentComponent(
    private val context: Context,
    private val supportFragmentManager: FragmentManager
) : MonthlyFormComponent, MonthlyFormFragment.MonthlyFormListener {

    /**
     * Holds the Rx subscriptions from both fetches. Disposing it in onDestroy() stops their
     * callbacks from reaching the fragment manager after the host is gone.
     */
    val compositeDisposable = CompositeDisposable()

    private lateinit var monthlyFormUseCase: MetadataMonthlyFormUseCase
    private lateinit var remoteConfigUseCase: RemoteConfigMonthlyFormUseCase
    /**
     * Set only by showDialogFragment() while paused, and emptied by onResume() and onDestroy().
     * While it is non-null, startAsync() does not start another fetch.
     */
    private var pendingDialog: WrapperDialogFragment? = null
    private var isDestroyed: Boolean = false
    private var isInitialized: Boolean = false
    /**
     * True only between onResume() and onPause().
     */
    private var canShowDialogs: Boolean = false
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms, the wait after a non-connectivity failure before the form
     * is tried again.
     */
    private val ONE_HOUR_IN_MS: Long = 1 * 60 * 60 * 1000L

    override fun initialize() {
        // check() throws IllegalStateException on a second call, so the use cases and the token
        // inside them are built only once.
        check(isInitialized.not()) { "${TAG()} - initialize() -> ERROR: Already initialized!" }

        monthlyFormUseCase = getMonthlyFormUseCase()
        remoteConfigUseCase = getRemoteConfigUseCase()
        isInitialized = true
    }

    override fun startAsync() {
        check(isDestroyed.not()) { "${TAG()} - startAsync() -> ERROR: cannot call this method after destroy() has been called!" }
        check(isInitialized) { "${TAG()} - startAsync() -> ERROR: Component not initialized yet! Should call initialize() method first." }
        // Only a screen's top fragment asks; the fragments nested in it would each show the form.
        if ((context as? FragmentActivity)?.supportFragmentManager !== supportFragmentManager) return

        // If a MonthlyFormFragment already sits in the manager under its tag, for example one
        // restored with the activity, it gets this component as listener and no new fetch starts.
        if (isFormAlreadyStartedThenRegister()) return
        if (ConnectivityHelper.isNotConnectedToNetwork(context)) {
            // Stores CONNECTIVITY as the cause without a time stamp, so shouldShowMonthlyForm()
            // lets the next start through at once unless the stamp is -1.
            onFailedCaseManagement(MonthlyFormFailureCause.CONNECTIVITY)
            return
        }
        if (shouldShowMonthlyForm().not()) return
        if (pendingDialog != null) {
            loge("StartAsync() aborted! Cause: There is already a pending dialog to show")
            return
        }
        
        isFunctionalityEnabledAsyncThenStart()
    }

    private fun isFormAlreadyStartedThenRegister(): Boolean {
        val monthlyFragment = getCurrentMonthlyFormDialogFragment()
        monthlyFragment?.setListener(this)
        return monthlyFragment != null
    }

    override fun onResume() {
        canShowDialogs = true
        // Shows the dialog that arrived while paused. The isAdded and isRemoving checks skip a
        // reused fragment that is already in the manager.
        pendingDialog?.let { dialog ->
            if (
                dialog.dialogFragment.isAdded.not() &&
                dialog.dialogFragment.isRemoving.not()
            ) {
                dialog.dialogFragment.setListener(this)
                dialog.dialogFragment.show(supportFragmentManager, "MonthlyFormFragment")
            }
        }
        // Cleared even when nothing was shown, so a parked dialog is offered at most once.
        pendingDialog = null
    }

    override fun onPause() {
        canShowDialogs = false
    }

    override fun onDestroy() {
        compositeDisposable.dispose()
        pendingDialog = null
    }

    /**
     * doAsync subscribes off the main thread, results arrive on the main thread, and the
     * disposable is added back on the UI thread.
     */
    private fun isFunctionalityEnabledAsyncThenStart() = doAsync {
        val disposable = remoteConfigUseCase.isMonthlyFormEnabled()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onFetchRemoteConfigDone(it.data!!) },
                { error -> onFetchRemoteConfigError(error) }
            )
        uiThread { compositeDisposable.add(disposable) }
    }
    private fun onFetchRemoteConfigDone(isFormEnabled: Boolean) {
        if (isFormEnabled) {
            fetchFormMetadataAsyncAndShowForm()
        } else {
            onDisabledCaseManagement()
        }
    }
    private fun onFetchRemoteConfigError(throwable: Throwable) {
        loge("Error fetching remote config: $throwable")
        // A remote-config error does not block the form: the flow goes on as if the form were
        // enabled.
        fetchFormMetadataAsyncAndShowForm()
    }

    private fun fetchFormMetadataAsyncAndShowForm() = doAsync {
        val disposable = monthlyFormUseCase.fetchFormMetaData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onFetchMetadataDone(it) },
                { error -> onFetchMetadataError(error) }
            )
        uiThread { compositeDisposable.add(disposable) }
    }
    private fun onFetchMetadataDone(data: MFDomainData<MonthlyFormMetaData>) {
        // Maps the repository's errorSource to a failure cause. Only NONE reaches the success
        // path.
        when (data.errorSource) {
            ErrorSource.SERVER -> onFailedCaseManagement(MonthlyFormFailureCause.SERVER)
            ErrorSource.UNKNOWN -> onFailedCaseManagement(MonthlyFormFailureCause.UNKNOWN)
            ErrorSource.NONE -> manageFetchMetadataSuccessResponse((data.data!!))
        }
    }
    private fun onFetchMetadataError(throwable: Throwable) {
        loge("Error fetching metadata monthlyform: $throwable")
        onFailedCaseManagement(MonthlyFormFailureCause.UNKNOWN) // Errors are always treated as unknown errors
    }

    private fun manageFetchMetadataSuccessResponse(data: MonthlyFormMetaData) {
        if (data.showForm) {
            showDialogFragment(data.currentReleasedForm)
        } else {
            onSuccessCaseManagement()
        }
    }

    private fun dismissFragment() {
        val fragment = supportFragmentManager.findFragmentByTag("MonthlyFormFragment") as? MonthlyFormFragment
        // dismissAllowingStateLoss() lets a listener callback dismiss the dialog even if the
        // host's state has already been saved.
        fragment?.dismissAllowingStateLoss()
    }

    private fun showDialogFragment(currentReleasedForm: MonthlyFormRelease) {
        val dialogFragment = createMonthlyFormDialogFragment(currentReleasedForm)

        // While paused the fragment is only parked, because showing a DialogFragment after the
        // host has saved its state makes FragmentManager throw.
        if (canShowDialogs.not()) {
            pendingDialog = WrapperDialogFragment(dialogFragment, currentReleasedForm)
            return
        }
        if (dialogFragment.isAdded.not() && dialogFragment.isRemoving.not()) {
            dialogFragment.show(supportFragmentManager, "MonthlyFormFragment")
        }
        // Set on both new and reused fragments, so callbacks always reach this instance.
        dialogFragment.setListener(this@MonthlyFormFragmentComponent)

    }

    private fun createMonthlyFormDialogFragment(currentReleasedForm: MonthlyFormRelease): MonthlyFormFragment {
        // Reuses the fragment already under the tag, so a second start does not stack another
        // dialog on top.
        return getCurrentMonthlyFormDialogFragment() ?:
        MonthlyFormFragment.newInstance(currentReleasedForm)
    }

    private fun getCurrentMonthlyFormDialogFragment(): MonthlyFormFragment? =
        supportFragmentManager.findFragmentByTag("MonthlyFormFragment") as? MonthlyFormFragment

    override fun onMonthlyFormTerminated() {
        dismissFragment()
        onSuccessCaseManagement()
    }
    override fun onMonthlyFormCanceled() {
        dismissFragment()
        // Cancelling writes nothing to preferences, so the next startAsync() may show the form
        // again.
        onCanceledCaseManagement()
    }
    override fun onMonthlyFormFailed(cause: MonthlyFormFailureCause) {
        dismissFragment()
        onFailedCaseManagement(cause)
    }

    private fun onDisabledCaseManagement() {
        loge("Monthly form disabled by remoteConfig!")
        // A stamp of -1 makes shouldShowMonthlyForm() return false until another value is written.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong("monthlyform_fail_cause_time_stamp", -1)
            .apply()

    }
    private fun onFailedCaseManagement(cause: MonthlyFormFailureCause) {
        loge("Monthly form failed!  - ERROR: Cause: ${cause.name}")
        // Stores the enum ordinal as the cause. The stamp is updated only for causes other than
        // CONNECTIVITY, so a connectivity failure keeps whatever stamp was there before.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt("monthlyform_fail_cause", cause.ordinal)
            .apply()
        if (cause != MonthlyFormFailureCause.CONNECTIVITY) {
            PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong("monthlyform_fail_cause_time_stamp", System.currentTimeMillis())
                .apply()
        }
    }
    private fun onSuccessCaseManagement() {
        logi("MonthlyForm terminated with success")
        // Success writes -1 to both keys. The -1 stamp stops all later starts, and the -1 cause
        // matches no failure cause.
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putLong("monthlyform_fail_cause_time_stamp", -1)
            .apply()
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt("monthlyform_fail_cause", -1)
            .apply()
    }
    private fun onCanceledCaseManagement() {
        loge("MonthlyForm canceled!")
    }

    private fun shouldShowMonthlyForm(): Boolean {
        val timestamp = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("monthlyform_fail_cause_time_stamp", 0)
        // Cases in order: stamp -1 (success or disabled) gives false; stamp 0 (key never written)
        // gives true; a stored CONNECTIVITY cause gives true. Otherwise the wait decides: a SERVER
        // failure stamped at T gives false at T + 30 min (1,800,000 ≤ 3,600,000) and true at T +
        // 61 min (3,660,000 > 3,600,000).
        return when {
            timestamp == -1L -> false
            timestamp == 0L -> true
            PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("monthlyform_fail_cause", -1) == MonthlyFormFailureCause.CONNECTIVITY.ordinal -> true
            else -> System.currentTimeMillis() - timestamp > ONE_HOUR_IN_MS
        }
    }

    //
    // Dependency injection
    //
    private fun getMonthlyFormUseCase(): MetadataMonthlyFormUseCase {
        // Builds the chain api → data source → repository → use case. The client uses the LMS
        // prefix, while the form endpoint URL is given to the data source separately.
        val api = createNetworkClient(
            context.getString(R.string.PREFIX_LMS_URL), false
        ).create(MonthlyFormApi::class.java)
        val cacheDataSource = FetchMetadataMonthlyFormRemoteDataSourceImpl(
            url = "${context.getString(R.string.PREFIX_API_MONTHLY_FORM_URL)}/v1/monthlyForm",
            token = "Bearer ${UserLMS.getInstance(context).mToken}",
            api = api)
        val repository = MetadataMonthlyFormRepositoryImpl(cacheDataSource)
        return MetadataMonthlyFormUseCase(repository)
    }
    private fun getRemoteConfigUseCase(): RemoteConfigMonthlyFormUseCase {
        // Same chain as above, fed by the FirebaseRemoteConfig singleton.
        val firebaseConfig = FirebaseRemoteConfig.getInstance()
        val remoteDataSource = FetchRemoteConfigMonthlyFormDataSourceImpl(firebaseConfig)
        val repository = RemoteConfigMonthlyFormRepositoryImpl(remoteDataSource)
        return RemoteConfigMonthlyFormUseCase(repository)
    }

    /**
     * Keeps a parked fragment together with the release it was created for, until onResume() shows
     * it.
     */
    private class WrapperDialogFragment(
        val dialogFragment: MonthlyFormFragment,
        val release: MonthlyFormRelease
    )

}
