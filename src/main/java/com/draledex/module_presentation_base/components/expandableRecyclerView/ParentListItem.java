package com.draledex.module_presentation_base.components.expandableRecyclerView;

import java.util.List;

/**
 * A parent row of an ExpandableRecyclerAdapter, with the child items shown under it when expanded.
 */
public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
