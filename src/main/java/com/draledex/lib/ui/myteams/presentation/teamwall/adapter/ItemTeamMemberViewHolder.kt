/*
 * A RecyclerView row holder that keeps the ItemTeamMemberViewMvc whose root view is the item view.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall.adapter

import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.myteams.presentation.viewmvc.ItemTeamMemberViewMvc

class ItemTeamMemberViewHolder(val viewMvc: ItemTeamMemberViewMvc)
    : RecyclerView.ViewHolder(viewMvc.rootView)
