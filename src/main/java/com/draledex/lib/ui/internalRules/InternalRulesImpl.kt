/*
 * Checks with the server whether a user must accept the internal rules, shows a dialog fragment if
 * so, and sends the user's acceptance back. At construction it builds a use case over separate
 * fetch and push data sources that share one bearer token. start() launches the fetch, and a true
 * result shows the fragment under the tag "InternalRulesFragment". If that happens while the host
 * is paused, the fragment is held until onResume. When the user accepts, the push runs: success
 * dismisses the fragment, while failure or error shows an alert whose OK button also dismisses it.
 * The host must forward onResume, onPause and onDestroy, and all subscriptions live in
 * compositeDisposable until destroy.
 */
package com.draledex.lib.ui.internalRules

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.ui.internalRules.data.FetchInternalRulesDataSource
import com.draledex.lib.ui.internalRules.data.InternalRulesRepositoryImpl
import com.draledex.lib.ui.internalRules.data.PushInternalRulesDataSource
import com.draledex.lib.ui.internalRules.datasource.FetchInternalRulesApi
import com.draledex.lib.ui.internalRules.datasource.FetchInternalRulesDataSourceImpl
import com.draledex.lib.ui.internalRules.datasource.PushInternalRulesApi
import com.draledex.lib.ui.internalRules.datasource.PushInternalRulesDataSourceImpl
import com.draledex.lib.ui.internalRules.domain.FetchData
import com.draledex.lib.ui.internalRules.domain.InternalRulesRepository
import com.draledex.lib.ui.internalRules.domain.InternalRulesUseCase
import com.draledex.lib.ui.internalRules.domain.Status
import com.draledex.lib.ui.internalRules.presentation.InternalRulesFragment
import com.draledex.module_network.createNetworkClient
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.loge

import com.studilib.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class InternalRulesImpl(
    private val context: Context,
    private val supportFragmentManager : FragmentManager,
    userId : Int,
    token : String
) : InternalRules, InternalRulesFragment.Listener {
    /**
     * Built during construction; it reads the context property, which is already assigned because
     * constructor properties initialize before this one.
     */
    private val usecase : InternalRulesUseCase = getUseCase(userId, token)

    private var isDestroyed = false
    /**
     * Stays false until the first onResume, so a fetch result that arrives earlier is deferred
     * rather than shown.
     */
    private var canShowDialogs = false
    // Dialog requested while paused, shown on the next resume
    private var pendingDialog: InternalRulesFragment? = null

    internal val compositeDisposable = CompositeDisposable()

    override fun start() {
        // check throws IllegalStateException once onDestroy has run.
        check(!isDestroyed) { "${this.TAG()} - startAsync() -> ERROR: cannot call this method after destroy() has been called!" }

        checkIfHasToShowInternalRulesAsync()
    }

    override fun onResume() {
        canShowDialogs = true

        // The listener is reattached before showing, because the pending fragment may be one
        // reused from the fragment manager.
        pendingDialog?.let {
            if (!it.isAdded && !it.isRemoving) {
                it.listener = this
                it.show(supportFragmentManager, "InternalRulesFragment")
            }
        }

        // Cleared even when nothing was shown, so a later resume never shows the same fragment
        // twice.
        pendingDialog = null
    }

    override fun onPause() {
        canShowDialogs = false
    }

    override fun onDestroy() {
        isDestroyed = true
        // Disposing cancels subscriptions still in flight, and any disposable added afterwards is
        // disposed at once by RxJava's CompositeDisposable.
        compositeDisposable.dispose()
        pendingDialog = null
    }

    override fun onInternalRulesAcceptedByUser() {
        pushUserAcceptsInternalRules()
    }

    private fun getUseCase(
        userId : Int,
        token : String
    ) : InternalRulesUseCase {
        // Both APIs come from one Retrofit client, yet each data source also receives a full URL.
        // For userId 42 the fetch URL is the prefix followed by
        // "api/connection/user/42/MustUserAcceptInternalRules".
        val retrofit = createNetworkClient(context.getString(R.string.PREFIX_LMS_URL), false)
        val fetchApi = retrofit.create(FetchInternalRulesApi::class.java)
        val pushApi = retrofit.create(PushInternalRulesApi::class.java)

        val prefixUrl = context.getString(R.string.PREFIX_LMS_URL)
        val fetchUrl = "api/connection/user/$userId/MustUserAcceptInternalRules"
        val pushUrl = "api/connection/user/$userId/UserAcceptsInternalRules"

        val fetchDataSource : FetchInternalRulesDataSource =
            FetchInternalRulesDataSourceImpl(
            fetchApi,
            "Bearer $token",
            prefixUrl + fetchUrl
        )

        val pushDataSource : PushInternalRulesDataSource =
            PushInternalRulesDataSourceImpl(
            pushApi,
            "Bearer $token",
            prefixUrl + pushUrl
        )

        val repository : InternalRulesRepository =
            InternalRulesRepositoryImpl(
            fetchDataSource,
            pushDataSource
        )

        return InternalRulesUseCase(repository)
    }

    /**
     * doAsync sets up the subscription off the main thread. Results are delivered on the main
     * thread, and the disposable is added to the composite on the UI thread.
     */
    private fun checkIfHasToShowInternalRulesAsync() = doAsync {
        val future =
            usecase.checkIfRulesAcceptedByUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onFetchDataTerminated(it) },
                    { onFetchDataError(it) }
                )

        uiThread {
            compositeDisposable.add(future)
        }
    }

    private fun onFetchDataTerminated(fetchData: FetchData) {
        when (fetchData.status) {
            // Only a success status dereferences data, so a success must carry a non-null Boolean;
            // any other status is ignored by the else branch.
            Status.IRS_SUCCESS -> onFetchDataSuccess(fetchData.data!!)
            Status.IRS_ERROR -> onFetchDataError()
            Status.IRS_FAILED -> onFetchDataFailed()
            else -> {}
        }
    }

    private fun onFetchDataFailed() {
        loge("Failed to fetch data from server")
    }

    private fun onFetchDataError(throwable: Throwable? = null) {
        loge("An error occurred while trying to fetch data", throwable)
    }

    private fun onFetchDataSuccess(showInternalRules: Boolean) {
        // False means the user has nothing to accept, so no dialog is created.
        if (!showInternalRules) return

        showDialogFragment()
    }

    /**
     * Uses the same threading pattern as the fetch, with the push result routed to
     * onPushDataTerminated.
     */
    private fun pushUserAcceptsInternalRules() = doAsync {
        val future =
            usecase.pushUserAcceptsInternalRules()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onPushDataTerminated(it) },
                    { onPushDataError(it) }
                )

        uiThread {
            compositeDisposable.add(future)
        }
    }

    private fun onPushDataTerminated(status : Status) {
        when (status) {
            Status.IRS_SUCCESS -> onPushDataSuccess()
            Status.IRS_ERROR -> onPushDataError()
            Status.IRS_FAILED -> onPushDataFailed()
            else -> {}
        }
    }

    private fun onPushDataSuccess() {
        dismissFragment()
    }

    private fun onPushDataFailed() {
        // A failed status shows the same alert as an error, but only the error path logs.
        showMessageError()
    }

    private fun onPushDataError(throwable: Throwable? = null) {
        loge("An error occurred while pushing user agreement", throwable)
        showMessageError()
    }

    /**
     * The alert cannot be cancelled, so the user must press OK, which also removes the rules
     * fragment.
     */
    private fun showMessageError() = MaterialAlertDialogBuilder(context)
        .setTitle("Une erreur s'est produite!")
        .setMessage("L'acceptation du réglement intérieur n'a pu être pris en compte. \nCelui-ci vous sera proposé ultérieurement.")
        .setCancelable(false)
        .setPositiveButton(context.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            dismissFragment()
        }.create().show()

    private fun dismissFragment() {
        // The fragment is looked up by tag, and dismissAllowingStateLoss lets this run even after
        // the host's state has been saved.
        val fragment = supportFragmentManager.findFragmentByTag("InternalRulesFragment")
        (fragment as? InternalRulesFragment)?.dismissAllowingStateLoss()
    }

    private fun showDialogFragment() {
        // Reuses a fragment already registered under the tag, such as after recreation, so no
        // second dialog is stacked.
        val mfdf = createInternalRulesFragment()

        // While paused, only the most recent request is kept; onResume shows it and sets its
        // listener.
        if (!canShowDialogs) {
            pendingDialog = mfdf
            return
        }

        // A reused fragment that is already added is not shown again.
        if (!mfdf.isAdded && !mfdf.isRemoving) {
            mfdf.show(supportFragmentManager, "InternalRulesFragment")
        }

        // Set on both new and reused fragments so the acceptance callback reaches this instance.
        mfdf.listener = this
    }

    private fun createInternalRulesFragment() : InternalRulesFragment {
        return getCurrentMonthlyFormDialogFragment() ?: InternalRulesFragment.newInstance()
    }

    /**
     * Returns the fragment under the tag only if it is an InternalRulesFragment, otherwise null.
     */
    private fun getCurrentMonthlyFormDialogFragment() : InternalRulesFragment? {
        val fmdf : Fragment? = supportFragmentManager.findFragmentByTag("InternalRulesFragment")
        return (fmdf as? InternalRulesFragment)
    }
}
