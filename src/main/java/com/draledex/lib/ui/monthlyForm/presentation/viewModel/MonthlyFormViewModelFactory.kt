/*
 * Creates monthly form view models by reflection, giving each one the use case that was passed to
 * this factory.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.draledex.lib.ui.monthlyForm.domain.usecases.UserMonthlyFormUseCase

internal class MonthlyFormViewModelFactory(private val usecase: UserMonthlyFormUseCase) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested class needs a public constructor taking exactly one
        // UserMonthlyFormUseCase, or getConstructor throws NoSuchMethodException.
        return modelClass.getConstructor(UserMonthlyFormUseCase::class.java).newInstance(usecase)
    }
}
