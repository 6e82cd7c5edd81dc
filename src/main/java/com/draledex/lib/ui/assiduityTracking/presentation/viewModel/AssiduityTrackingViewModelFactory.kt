/*
 * Lets ViewModelProvider build AssiduityTrackingViewModel by reflection, passing the three
 * dependencies this factory holds.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingUseCase
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRules
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DurationGenerator

@Suppress("UNCHECKED_CAST")
class AssiduityTrackingViewModelFactory(
    private val assiduityTrackingUseCase: AssiduityTrackingUseCase,
    private val projectRules: ProjectRules,
    private val durationGenerator: DurationGenerator
) : ViewModelProvider.Factory {

    /**
     * The requested class needs a public constructor taking AssiduityTrackingUseCase, ProjectRules
     * and DurationGenerator in that order. Otherwise getConstructor throws NoSuchMethodException.
     * Exceptions from the constructor arrive wrapped in InvocationTargetException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(
            AssiduityTrackingUseCase::class.java,
            ProjectRules::class.java,
            DurationGenerator::class.java
        )
            .newInstance(assiduityTrackingUseCase, projectRules, durationGenerator)
}
