/*
 * Fetches a direct URL for a link request off the main thread and reports loading, success or
 * failure to registered listeners on the main thread. getResourceUrl picks a requester from the
 * factory and runs its fetch on the IO scheduler. Each subscription is then kept in a shared
 * disposable set. destroy drops the listeners and disposes that set.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink

import android.os.Handler
import android.os.Looper
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.entities.JwPlayerDirectLinkRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink.requester.JwPlayerDirectLinkRequesterFactory
import com.draledex.module_features_base.observables.BaseObservable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync

class JwPlayerDirectLinkProviderImpl(
    private val factory: JwPlayerDirectLinkRequesterFactory
) : BaseObservable<JwPlayerDirectLinkProvider.Listener>(), JwPlayerDirectLinkProvider {

    /**
     * Holds fetch subscriptions; only added to from the main thread, disposed in destroy.
     */
    val compositeDisposable = CompositeDisposable()

    override fun getResourceUrl(jwpDLRequest: JwPlayerDirectLinkRequest) {
        doAsync {
            val disposable = factory.getRequester(jwpDLRequest).fetchResource()
                .doOnSubscribe { onFetchLinkStart() }
                .subscribeOn(Schedulers.io())

                .subscribe ({ url ->
                    onFetchLinkSuccess(url)
                }, { error ->
                    onFetchLinkFailed(error.message ?: "")
                })

            // If destroy already disposed the set, adding here disposes this subscription at once.
            uiThread { compositeDisposable.add(disposable) }
        }
    }

    override fun destroy() {
        // Listeners go first, then all pending fetches are cancelled.
        clearListeners()
        compositeDisposable.dispose()
    }

    private fun onFetchLinkSuccess(url: String) {
        notifySuccess(url)
    }

    private fun onFetchLinkStart() {
        notifyLoading()
    }

    private fun onFetchLinkFailed(message: String) {
        notifyFailure(message)
    }

    private fun notifySuccess(url: String) {
        uiThread {
            listeners.forEach {
                it.onJwPlayerDirectLinkSuccess(url)
            }
        }
    }

    private fun notifyFailure(message: String) {
        uiThread {
            listeners.forEach {
                it.onJwPlayerDirectLinkFailed(message)
            }
        }
    }

    private fun notifyLoading() {
        uiThread {
            listeners.forEach {
                it.onJwPlayerDirectLinkLoading()
            }
        }
    }

    // Runs f on the main thread.
    fun uiThread(f: () -> Unit) {
        // Posts even when already on the main thread, so f always runs later.
        Handler(Looper.getMainLooper()).post { f() }
    }
}
