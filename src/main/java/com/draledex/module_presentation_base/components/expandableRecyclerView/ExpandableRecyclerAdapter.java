package com.draledex.module_presentation_base.components.expandableRecyclerView;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter of parent rows whose children show under them when the parent is expanded.
 * Parents are counted by their index in the list given to setData, whatever is expanded above
 * them: expandParent, collapseParent and ExpandCollapseListener all use that index.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ExpandCollapseListener {
        void onListItemExpanded(int position);

        void onListItemCollapsed(int position);
    }

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    private static final String BUNDLE_KEY_EXPANDED_PARENTS = "ExpandableRecyclerAdapter.EXPANDED_PARENTS";

    /**
     * One parent of the list, with its expansion state.
     */
    private static final class Parent {
        final ParentListItem item;
        boolean expanded;

        Parent(ParentListItem item) {
            this.item = item;
            this.expanded = item.isInitiallyExpanded();
        }

        List<?> children() {
            List<?> children = item.getChildItemList();
            return children == null ? new ArrayList<>() : children;
        }
    }

    private final List<Parent> mParents = new ArrayList<>();
    /**
     * The rows shown: Parent objects and, under an expanded one, its child items.
     */
    private final List<Object> mRows = new ArrayList<>();
    private ExpandCollapseListener mExpandCollapseListener;
    private final ParentViewHolder.ParentClickListener mParentClickListener = this::onParentClicked;

    public ExpandableRecyclerAdapter() {
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public void setExpandCollapseListener(ExpandCollapseListener listener) {
        mExpandCollapseListener = listener;
    }

    /**
     * Replaces the rows; each parent starts expanded or not as its isInitiallyExpanded() says.
     */
    public void setData(List<? extends ParentListItem> parents) {
        mParents.clear();
        for (ParentListItem item : parents) {
            mParents.add(new Parent(item));
        }
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * Does nothing for an index out of the list (-1 for "none") or a parent already expanded.
     * The ExpandCollapseListener hears only of expansions by a click, not of this call.
     */
    public void expandParent(int parentIndex) {
        expand(parentIndex, false);
    }

    /**
     * Does nothing for an index out of the list (-1 for "none") or a parent already collapsed.
     * The ExpandCollapseListener hears only of collapses by a click, not of this call.
     */
    public void collapseParent(int parentIndex) {
        collapse(parentIndex, false);
    }

    /**
     * Saves which parents are expanded.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        ArrayList<Integer> expanded = new ArrayList<>();
        for (int i = 0; i < mParents.size(); i++) {
            if (mParents.get(i).expanded) {
                expanded.add(i);
            }
        }
        savedInstanceState.putIntegerArrayList(BUNDLE_KEY_EXPANDED_PARENTS, expanded);
    }

    /**
     * Expands again the saved parents that the current data holds.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        ArrayList<Integer> expanded = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_EXPANDED_PARENTS);
        if (expanded == null) {
            return;
        }
        for (int i = 0; i < mParents.size(); i++) {
            mParents.get(i).expanded = expanded.contains(i);
        }
        buildRows();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) instanceof Parent ? TYPE_PARENT : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup);
            holder.setParentClickListener(mParentClickListener);
            return holder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = mRows.get(position);
        if (row instanceof Parent) {
            PVH parentHolder = (PVH) holder;
            parentHolder.setExpanded(((Parent) row).expanded);
            onBindParentViewHolder(parentHolder, position, ((Parent) row).item);
        } else {
            onBindChildViewHolder((CVH) holder, position, row);
        }
    }

    private void onParentClicked(int adapterPosition) {
        Object row = mRows.get(adapterPosition);
        if (!(row instanceof Parent)) {
            return;
        }
        int parentIndex = mParents.indexOf(row);
        if (((Parent) row).expanded) {
            collapse(parentIndex, true);
        } else {
            expand(parentIndex, true);
        }
    }

    private void expand(int parentIndex, boolean byUser) {
        if (parentIndex < 0 || parentIndex >= mParents.size()) {
            return;
        }
        Parent parent = mParents.get(parentIndex);
        if (parent.expanded) {
            return;
        }
        parent.expanded = true;
        int row = mRows.indexOf(parent);
        List<?> children = parent.children();
        mRows.addAll(row + 1, children);
        notifyItemChanged(row);
        notifyItemRangeInserted(row + 1, children.size());
        if (byUser && mExpandCollapseListener != null) {
            mExpandCollapseListener.onListItemExpanded(parentIndex);
        }
    }

    private void collapse(int parentIndex, boolean byUser) {
        if (parentIndex < 0 || parentIndex >= mParents.size()) {
            return;
        }
        Parent parent = mParents.get(parentIndex);
        if (!parent.expanded) {
            return;
        }
        parent.expanded = false;
        int row = mRows.indexOf(parent);
        int count = parent.children().size();
        mRows.subList(row + 1, row + 1 + count).clear();
        notifyItemChanged(row);
        notifyItemRangeRemoved(row + 1, count);
        if (byUser && mExpandCollapseListener != null) {
            mExpandCollapseListener.onListItemCollapsed(parentIndex);
        }
    }

    private void buildRows() {
        mRows.clear();
        for (Parent parent : mParents) {
            mRows.add(parent);
            if (parent.expanded) {
                mRows.addAll(parent.children());
            }
        }
    }
}
