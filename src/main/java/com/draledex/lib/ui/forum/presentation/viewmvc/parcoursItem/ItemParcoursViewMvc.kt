/*
 * Contract for a parcours parent row view, filled from a parcours item by bindData.
 */
package com.draledex.lib.ui.forum.presentation.viewmvc.parcoursItem

import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.module_presentation_base.viewMvc.ViewMvc

interface ItemParcoursViewMvc : ViewMvc {

    fun bindData(item: ParcoursItem)
}
