/*
 * A project's details panel: it binds the details to show and resets its views to their defaults.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.itemDetails

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.viewMvc.ViewMvc

interface AssiduityItemDetailsViewMvc : ViewMvc {

    fun bindData(itemDetails: ProjectAssiduityItemDetails)

    /**
     * Puts the default values in the views.
     */
    fun initView()
}
