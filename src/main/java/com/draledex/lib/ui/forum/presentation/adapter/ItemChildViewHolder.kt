/*
 * Child row holder for the category list: it keeps the category view and hands its root view to
 * the recycler holder.
 */
package com.draledex.lib.ui.forum.presentation.adapter

import com.draledex.lib.ui.forum.presentation.viewmvc.categoryItem.ItemCategoryViewMvc
import com.draledex.module_presentation_base.components.expandableRecyclerView.ChildViewHolder

class ItemChildViewHolder(val viewMvc: ItemCategoryViewMvc) : ChildViewHolder(viewMvc.rootView)
