package com.draledex.lib.ui.assiduityTracking.presentation.adapter

import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.item.AssiduityItemViewMvc
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentViewHolder

/**
 * Gives the adapter access to the project row through viewMvc; the row follows the expanded state.
 */
class ItemViewHolder(val viewMvc: AssiduityItemViewMvc) : ParentViewHolder(viewMvc.rootView) {

    override fun setExpanded(expanded: Boolean) {
        super.setExpanded(expanded)
        viewMvc.setIsExpended(expanded)
    }
}
