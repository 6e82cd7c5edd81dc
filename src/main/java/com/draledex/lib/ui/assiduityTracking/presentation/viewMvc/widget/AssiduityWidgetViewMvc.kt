package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget

import android.os.Bundle
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.viewMvc.ViewMvc

/**
 * Widget listing project assiduity items. initialize and release pair listener registration with
 * teardown. Save and restore keep the expanded or collapsed state of the list.
 */
interface AssiduityWidgetViewMvc : ViewMvc {

    /**
     * Adapter count
     */
    val count: Int

    /**
     * Save current values
     */
    fun onSaveInstanceState(bundle: Bundle)

    /**
     * Restore saved values
     */
    fun onRestoreInstanceState(bundle: Bundle)

    /**
     * Reset view and register listeners
     */
    fun initialize()

    /**
     * Unregister listeners and clear data
     */
    fun release()

    /**
     * Bind data
     * @param items
     */
    fun bindItems(items: Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>)
}
