/*
 * Fetches a media resource for a request and reports progress and outcome to registered listeners.
 * getResourceUrl starts work on a background thread, gets a requester from the factory for the
 * request, and subscribes to its fetch on the io scheduler. The fetched resource is turned into a
 * result by the same requester. Each notification (loading, success, not found, failure) is posted
 * to the main looper. Subscriptions are collected in compositeDisposable, and destroy drops
 * listeners and disposes them.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource

import android.os.Handler
import android.os.Looper

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequester
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester.JwPlayerResourceRequesterFactory
import com.draledex.module_features_base.observables.BaseObservable

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync

class JwPlayerResourceProviderImpl(
        private val factory: JwPlayerResourceRequesterFactory) : BaseObservable<JwPlayerResourceProvider.Listener>(), JwPlayerResourceProvider {

    /**
     * Holds one disposable per getResourceUrl call until destroy disposes them all together.
     */
    internal val compositeDisposable = CompositeDisposable()

    override fun getResourceUrl(jwpResourceRequest: JwPlayerResourceRequest) {
        doAsync {
            factory.getRequester(jwpResourceRequest).also { requester ->
                requester.fetchResource()
                        .doOnSubscribe { onFetchResourceStart() }
                        .subscribeOn(Schedulers.io())
                        .subscribe({
                            // getResourceResult may throw, such as the IOException from writing a
                            // poster file, so errors in building the result are reported as
                            // failures rather than escaping the subscriber.
                            try {
                                onFetchResourceSuccess(requester, it)
                            } catch (e: Exception) {
                                // A null exception message becomes an empty string, so listeners
                                // always receive a non-null message.
                                onFetchResourceFailed(e.message ?: "")
                            }
                        }, {
                            onFetchResourceFailed(it.message ?: "")
                        }).also {
                            // The disposable is registered through the main looper. If destroy has
                            // already disposed the composite, RxJava's add disposes the new
                            // subscription immediately.
                            uiThread { compositeDisposable.add(it) }
                        }
            }
        }
    }

    /**
     * A null result from the requester means the fetched resource lacks what the request needs, so
     * listeners get not found with the original request instead of success.
     */
    private fun onFetchResourceSuccess(requester: JwPlayerResourceRequester<out JwPlayerResourceRequest>, jwpResource: JwpResource){
        requester.getResourceResult(jwpResource)?.apply {
            notifySuccess(this)
        } ?:notifyResourceNotFound(requester.getResourceRequest())
    }

    override fun destroy() {
        // Listeners are cleared first, so notifications already posted find an empty list when
        // they run and reach no one.
        clearListeners()
        compositeDisposable.dispose()
    }

    private fun onFetchResourceStart(){
        notifyLoading()
    }

    private fun onFetchResourceFailed(message: String) {
        notifyFailure(message)
    }

    private fun notifySuccess(result: JwPlayerResourceResult) {
        uiThread { listeners.forEach { it.onJwPlayerResourceSuccess(result) } }
    }

    private fun notifyFailure(message: String) {
        uiThread { listeners.forEach{ it.onJwPlayerResourceFailed(message)} }
    }

    private fun notifyLoading() {
        uiThread { listeners.forEach{ it.onJwPlayerResourceLoading()} }
    }

    private fun notifyResourceNotFound(jwpResourceRequest: JwPlayerResourceRequest) {
        uiThread { listeners.forEach{ it.onJwPlayerResourceNotFound(jwpResourceRequest)} }
    }

    // Posts f to the main thread
    fun uiThread(f: () -> Unit) {
        // A new Handler is made on each call; posts to the same looper still run in the order they
        // were made, so loading is delivered before the later outcome.
        Handler(Looper.getMainLooper()).post { f() }
    }

}
