package com.draledex.lib.ui.forum.presentation.adapter

import com.draledex.lib.ui.forum.presentation.viewmvc.parcoursItem.ItemParcoursViewMvc
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentViewHolder

/**
 * Parent row of the category list; a tap on it expands or collapses its categories.
 */
class ItemGroupViewHolder(val viewMvc: ItemParcoursViewMvc) : ParentViewHolder(viewMvc.rootView)
