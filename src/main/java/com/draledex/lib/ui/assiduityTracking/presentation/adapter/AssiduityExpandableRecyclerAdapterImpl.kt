/*
 * Turns a map of assiduity items to their details into a two-level expandable list, with one
 * parent row per entry and its details as that row's child. The full row list is kept in allItems,
 * so the visible list can be cut to its first rows and later restored. The expand/collapse
 * listener tracks a single expanded parent position, where -1 means no row is open. That position
 * is written to and read back from a Bundle so the open row is reapplied, and bindData resets it
 * for new data.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.adapter

import android.os.Bundle
import android.view.ViewGroup

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.item.AssiduityItemViewMvcImpl
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.itemDetails.AssiduityItemDetailsViewMvcImpl
import com.draledex.module_presentation_base.components.expandableRecyclerView.ExpandableRecyclerAdapter
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentListItem

class AssiduityExpandableRecyclerAdapterImpl(): ExpandableRecyclerAdapter<ItemViewHolder, ItemDetailsViewHolder>(),
		AssiduityExpandableAdapter {
	companion object {
		private const val BUNDLE_TAG_EXPANDED_PARENT_POSITION = "EXPANDED_PARENT_POSITION"
	}

	/**
	 * Set to true by bindData and expandList and to false by resetData and collapseList; it is
	 * only read through isListExpanded().
	 */
	private var isListExpanded = false
	/**
	 * Position of the one open parent row, or -1 when no row is open.
	 */
	private var expandedParent = -1
	/**
	 * Full set of parent rows; collapseList hands setData only a prefix of this list, so the full
	 * set stays available for expandList.
	 */
	private val allItems = arrayListOf<AssiduityParentListItem>()

	init {
		// Set up the expand/collapse listener.
		setExpandCollapseListener(getExpandCollapseParentListener())
	}

	override fun onCreateParentViewHolder(parentViewGroup: ViewGroup) =
		ItemViewHolder(AssiduityItemViewMvcImpl(parentViewGroup))

	override fun onCreateChildViewHolder(childViewGroup: ViewGroup) =
		ItemDetailsViewHolder(AssiduityItemDetailsViewMvcImpl(childViewGroup))

	override fun onBindParentViewHolder(parentViewHolder: ItemViewHolder, position: Int, parentListItem: ParentListItem) {
		// The cast holds because every setData call in this class passes AssiduityParentListItem
		// lists.
		val item = (parentListItem as AssiduityParentListItem).item
		parentViewHolder.viewMvc.bindData(item)
	}

	override fun onBindChildViewHolder(childViewHolder: ItemDetailsViewHolder, position: Int, childListItem: Any) {
		val itemDetails = childListItem as ProjectAssiduityItemDetails
		childViewHolder.viewMvc.bindData(itemDetails)
	}

	override fun onSaveInstanceState(savedInstanceState: Bundle?) {
		super.onSaveInstanceState(savedInstanceState)
		// A null bundle is skipped, so no position is saved.
		savedInstanceState?.apply {
			putInt(BUNDLE_TAG_EXPANDED_PARENT_POSITION, expandedParent)
		}
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		super.onRestoreInstanceState(savedInstanceState)
		savedInstanceState?.apply {
			// A missing key falls back to -1, meaning no row is open.
			expandedParent = getInt(BUNDLE_TAG_EXPANDED_PARENT_POSITION, -1)
		}
	}

	override fun bindData(data: Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>) {
		val items = data.mapToAdapterObjects()

		allItems.clear()
		allItems += items

		// Positions from the old data mean nothing for the new rows, so the open row is cleared
		// before setData.
		expandedParent = -1
		isListExpanded = true

		setData(allItems)
	}

	override fun resetData() {
		clearData()
		isListExpanded = false
	}

	override fun expandList() {
		setData(allItems)
		// Reopens the row that was open before the list was shortened.
		expandParent(expandedParent)
		isListExpanded = true
	}

	override fun collapseList(count: Int) {
		// take keeps the first count rows, or all of them if count is larger; for example, 5 rows
		// with count 3 leaves rows 0 to 2.
		val items = allItems.take(count)

		setData(items)
		expandParent(expandedParent)
		isListExpanded = false
	}

	override fun isListExpanded() = isListExpanded

	override fun release() {
		// The listener is detached first, so clearing the data no longer updates expandedParent.
		setExpandCollapseListener(null)
		clearData()
	}

	private fun clearData() {
		allItems.clear()
		setData(allItems)
	}

	private fun getExpandCollapseParentListener() = object: ExpandableRecyclerAdapter.ExpandCollapseListener {
		override fun onListItemExpanded(position: Int) {
			// The previously open row is closed before the new position is stored, which keeps a
			// single parent expanded.
			collapseParent(expandedParent)
			expandedParent = position
		}

		override fun onListItemCollapsed(position: Int) {
			expandedParent = -1
		}
	}

	/**
	 * Builds one parent row per map entry, in the map's iteration order.
	 */
	private fun Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>.mapToAdapterObjects(): List<AssiduityParentListItem> {
		val result = arrayListOf<AssiduityParentListItem>()

		this.forEach { (item, itemDetails) ->
			val parentListItem = AssiduityParentListItem(item, itemDetails)

			result += (parentListItem)
		}
		return result
	}
}
