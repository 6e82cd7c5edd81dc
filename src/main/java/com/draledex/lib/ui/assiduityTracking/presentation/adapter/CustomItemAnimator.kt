package com.draledex.lib.ui.assiduityTracking.presentation.adapter

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * Reuses the holder of a changed row instead of cross-fading two copies of it, so a row that
 * expands or collapses does not blink.
 */
class CustomItemAnimator : DefaultItemAnimator() {

    override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder, payloads: MutableList<Any>): Boolean = true
}
