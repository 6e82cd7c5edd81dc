/*
 * Ties launches of the monthly form to a lifecycle. It observes the given lifecycle, registers the
 * contract in onCreate and unregisters it in onDestroy. The callback receives each parsed
 * MonthlyFormEvent. launch works only after onCreate, because launcher is lateinit.
 */
package com.draledex.lib.ui.monthlyForm.presentation.activity

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.draledex.lib.ui.monthlyForm.domain.entities.MonthlyFormRelease
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormEvent

internal class MonthlyFormActivityHandler(
    private val registry: ActivityResultRegistry,
    lifecycle: Lifecycle,
    private val callback: ActivityResultCallback<MonthlyFormEvent>
) : DefaultLifecycleObserver {

    init {
        // AndroidX replays lifecycle events the observer missed, so onCreate still runs if the
        // lifecycle is already past that point.
        lifecycle.addObserver(this)
    }

    private lateinit var launcher : ActivityResultLauncher<MonthlyFormRelease>

    override fun onCreate(owner: LifecycleOwner) {
        // The fixed key lets the registry send a pending result to the launcher registered again
        // after recreation.
        this.launcher = registry.register("MonthlyForm", owner, MonthlyFormActivityContract(), callback)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        launcher.unregister()
        super.onDestroy(owner)
    }

    fun launch(currentReleasedForm: MonthlyFormRelease) {
        launcher.launch(currentReleasedForm)
    }
}
