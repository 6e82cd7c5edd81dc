/*
 * Plain RecyclerView view holder that only wraps the item view passed to it, adding no fields or
 * behavior.
 */
package com.draledex.module_presentation_base.components.expandableRecyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
