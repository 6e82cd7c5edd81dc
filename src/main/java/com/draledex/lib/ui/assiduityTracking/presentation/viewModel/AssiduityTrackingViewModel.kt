/*
 * Loads project assiduity data through the use case and publishes it as a map from list item to
 * detail model. fetch builds an Rx chain off the main thread: subscribing marks the LiveData as
 * loading, the list is mapped, and success or the error message is posted. The subscription is
 * registered in compositeDisposable on the UI thread and disposed in onCleared.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingUseCase
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRules
import com.draledex.lib.ui.assiduityTracking.presentation.mapper.mapToProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.mapper.mapToProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DurationGenerator
import com.draledex.module_presentation_base.extensions.setError
import com.draledex.module_presentation_base.extensions.setLoading
import com.draledex.module_presentation_base.extensions.setSuccess
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.SourceData
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@Suppress("UNCHECKED_CAST")
class AssiduityTrackingViewModel(
    private val assiduityTrackingUseCase: AssiduityTrackingUseCase,
    private val projectRules: ProjectRules,
    private val durationGenerator: DurationGenerator
) : ViewModel() {

    internal val compositeDisposable = CompositeDisposable()

    private val mutableLiveData = MutableLiveData<Data<Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>>>()
    val liveData: LiveData<Data<Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>>>
        get() = mutableLiveData

    /**
     * refresh goes straight to the use case and defaults to false.
     */
    fun fetch(refresh: Boolean = false) {
        doAsync {
            val single = this@AssiduityTrackingViewModel.assiduityTrackingUseCase.fetch(refresh)
            // doOnSubscribe sits upstream of subscribeOn, so the loading state is set on an IO
            // thread. No observeOn follows, so setSuccess and setError run on whichever thread
            // emits.
            val disposable = single.doOnSubscribe { mutableLiveData.setLoading() }.subscribeOn(Schedulers.io())
                .map(this@AssiduityTrackingViewModel::mapToPresentation)
                .subscribe(
                    { mapped -> mutableLiveData.setSuccess(mapped, SourceData.SD_UNKNOWN) },
                    { error -> mutableLiveData.setError(error.message) }
                )
            // If onCleared has already disposed the composite, add disposes this subscription at
            // once instead of keeping it.
            uiThread {
                compositeDisposable.add(disposable)
            }
        }
    }

    override fun onCleared() {
        // Disposing stops a fetch still in flight, so it no longer posts into the LiveData.
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * Items are map keys, so assiduities whose items are equal collapse into one entry that keeps
     * the later details. Insertion order follows the list.
     */
    private fun mapToPresentation(list: List<ProjectAssiduity>): Map<ProjectAssiduityItem, ProjectAssiduityItemDetails> {
        val mutableMap = mutableMapOf<ProjectAssiduityItem, ProjectAssiduityItemDetails>()
        list.forEach { assiduity -> mutableMap[assiduity.mapToProjectAssiduityItem(projectRules)] = assiduity.mapToProjectAssiduityItemDetails(projectRules, durationGenerator) }
        return mutableMap
    }
}
