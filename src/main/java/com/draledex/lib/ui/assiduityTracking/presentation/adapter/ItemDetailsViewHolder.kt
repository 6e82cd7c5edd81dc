/*
 * Child view holder that keeps the details view for binding and passes that view's root view to
 * ChildViewHolder.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.adapter

import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.itemDetails.AssiduityItemDetailsViewMvc
import com.draledex.module_presentation_base.components.expandableRecyclerView.ChildViewHolder

class ItemDetailsViewHolder(val viewMvc: AssiduityItemDetailsViewMvc): ChildViewHolder(viewMvc.rootView)
