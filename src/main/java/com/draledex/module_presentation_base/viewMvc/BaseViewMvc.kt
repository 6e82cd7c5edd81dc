/*
 * Gives view-MVC classes a root view, set through setRootView, from which view lookups, context
 * and strings are derived; using any of these first throws UninitializedPropertyAccessException.
 */
package com.draledex.module_presentation_base.viewMvc

import android.content.Context
import android.view.View

abstract class BaseViewMvc : ViewMvc {
    private lateinit var storedRootView: View

    override fun getRootView(): View = storedRootView

    fun setRootView(view: View) {
        storedRootView = view
    }

    protected fun <T : View> findViewById(id: Int): T {
        return storedRootView.findViewById(id)
    }

    val context: Context
        get() = storedRootView.context

    protected fun getString(id: Int): String {
        return context.getString(id)
    }
}
