/*
 * Wraps one parcours and its categories as a parent entry for the expandable recycler view, so the
 * categories are its child items.
 */
package com.draledex.lib.ui.forum.presentation.adapter

import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentListItem

/**
 * One parcours with its categories as child rows; starts collapsed.
 */
class CategorySelectParentListItem(
    val parcoursItem: ParcoursItem,
    val categories: List<ParcoursCategoryItem>
) : ParentListItem {

    override fun getChildItemList(): List<ParcoursCategoryItem> = categories

    override fun isInitiallyExpanded(): Boolean = false
}
