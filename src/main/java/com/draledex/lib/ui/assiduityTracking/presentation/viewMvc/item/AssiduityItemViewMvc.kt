package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.item

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.module_presentation_base.viewMvc.ViewMvc

interface AssiduityItemViewMvc : ViewMvc {

    fun bindData(item: ProjectAssiduityItem)

    /**
     * Shows the row as expanded (details visible) or collapsed.
     */
    fun setIsExpended(expand: Boolean)

    /**
     * Puts the default values in the views.
     */
    fun initView()
}
