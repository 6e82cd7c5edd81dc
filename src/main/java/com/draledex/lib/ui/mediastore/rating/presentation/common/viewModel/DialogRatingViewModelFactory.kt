/*
 * Creates view models by reflection. create finds the requested class's public constructor that
 * takes Application, RatingRepository and RatingMapper, and calls it with the held instances.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.draledex.lib.ui.mediastore.rating.domain.repository.RatingRepository

class DialogRatingViewModelFactory(
    private val application: Application,
    private val mRepository: RatingRepository,
    private val mRatingMapper: RatingMapper
): ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A class without that exact constructor makes getConstructor throw NoSuchMethodException.
        return modelClass.
        getConstructor(Application::class.java, RatingRepository::class.java, RatingMapper::class.java)
            .newInstance(application, mRepository, mRatingMapper)
    }

}
