/*
 * Wraps one project and its details for the expandable list. Each project has exactly one child,
 * its details panel.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.adapter

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentListItem

/**
 * A project row, whose only child is its details panel.
 */
class AssiduityParentListItem(
    val item: ProjectAssiduityItem,
    private val details: ProjectAssiduityItemDetails
) : ParentListItem {

    override fun getChildItemList(): List<ProjectAssiduityItemDetails> = listOf(details)

    /**
     * Every project row starts collapsed.
     */
    override fun isInitiallyExpanded(): Boolean = false
}
