/*
 * A row holder that keeps the ItemTeamViewMvc whose root view it wraps, so binding can reach it.
 */
package com.draledex.lib.ui.myteams.presentation.teamselect.adapter

import androidx.recyclerview.widget.RecyclerView
import com.draledex.lib.ui.myteams.presentation.viewmvc.ItemTeamViewMvc

class ItemTeamViewHolder(val viewMvc: ItemTeamViewMvc)
    : RecyclerView.ViewHolder(viewMvc.rootView)
