package com.draledex.module_presentation_base.components.expandableRecyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a parent row: a click on the row expands or collapses its children.
 * Subclasses showing the state override setExpanded (called on bind and on every toggle, call
 * super) or onExpansionToggled (called on a toggle by click only).
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    interface ParentClickListener {
        void onParentClicked(int adapterPosition);
    }

    private ParentClickListener mParentClickListener;
    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    void setParentClickListener(ParentClickListener listener) {
        mParentClickListener = listener;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * @param expanded the state the row had before the click
     */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (mParentClickListener == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        onExpansionToggled(mExpanded);
        mParentClickListener.onParentClicked(position);
    }
}
