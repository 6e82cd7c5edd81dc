/*
 * Creates any ViewModel class that has a public constructor taking only an Application, by
 * reflection, passing the stored application.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewModel

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ElephormViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(Application::class.java).newInstance(this.application)
    }
}
