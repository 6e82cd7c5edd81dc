/*
 * Expandable recycler adapter that shows each parcours as a group row and its categories as child
 * rows, built from a map of parcours to categories. bindData turns the map into parent items,
 * stores them in items and hands them to the base adapter. expandList and collapseList then switch
 * between the full list and its first few groups. A listener installed at construction tracks the
 * open group in expandedParent, and a saved-state Bundle carries that value across re-creation.
 * Clicks on child rows come back through ItemCategoryViewMvc.Listener and are passed on to the
 * owning listener.
 */
package com.draledex.lib.ui.forum.presentation.adapter

import android.os.Bundle
import android.view.ViewGroup

import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.lib.ui.forum.presentation.viewmvc.categoryItem.ItemCategoryViewMvc
import com.draledex.lib.ui.forum.presentation.viewmvc.categoryItem.ItemCategoryViewMvcImpl
import com.draledex.lib.ui.forum.presentation.viewmvc.parcoursItem.ItemParcoursViewMvcImpl
import com.draledex.module_presentation_base.components.expandableRecyclerView.ExpandableRecyclerAdapter
import com.draledex.module_presentation_base.components.expandableRecyclerView.ParentListItem

class CategoryExpandableAdapterImpl(
    val listener: CategoryExpandableAdapter.Listener
) : ExpandableRecyclerAdapter<ItemGroupViewHolder, ItemChildViewHolder>(),
    CategoryExpandableAdapter,
    ItemCategoryViewMvc.Listener {

    companion object {
        private const val BUNDLE_TAG_EXPANDED_PARENT_POSITION = "EXPANDED_PARENT_POSITION"
    }

    /**
     * Position of the currently expanded group, or -1 when none is recorded; expandList and
     * collapseList re-apply it after replacing the data.
     */
    private var expandedParent = -1
    /**
     * True only after bindData or expandList has handed the whole list to the base adapter;
     * truncating or clearing the list sets it to false.
     */
    private var isListExpanded = false
    /**
     * Full set of groups, kept intact while collapseList shows only a prefix of it.
     */
    private val items = ArrayList<CategorySelectParentListItem>()

    init {
        setExpandCollapseListener(getExpandCollapseParentListener())
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup): ItemGroupViewHolder {
        val viewMvc = ItemParcoursViewMvcImpl(parentViewGroup)
        return ItemGroupViewHolder(viewMvc)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup): ItemChildViewHolder {
        val viewMvc = ItemCategoryViewMvcImpl(childViewGroup)
        return ItemChildViewHolder(viewMvc)
    }

    override fun onBindParentViewHolder(
        parentViewHolder: ItemGroupViewHolder,
        position: Int,
        parentListItem: ParentListItem?
    ) {
        val groupItem = parentListItem as CategorySelectParentListItem
        parentViewHolder.viewMvc.bindData(groupItem.parcoursItem)
    }

    override fun onBindChildViewHolder(
        childViewHolder: ItemChildViewHolder,
        position: Int,
        childListItem: Any?
    ) {
        val item = childListItem as ParcoursCategoryItem
        with(childViewHolder.viewMvc) {
            bindData(item)
            // Registered on every bind, so recycled child rows report clicks to this adapter,
            // which relays them through onCategoryClick.
            registerListener(this@CategoryExpandableAdapterImpl)
        }
    }

    override fun bindData(data: Map<ParcoursItem, List<ParcoursCategoryItem>>) {
        val listItems = mapToAdapterObjects(data)

        with(items) {
            clear()
            addAll(listItems)
        }

        isListExpanded = true
        // Fresh data invalidates any remembered expanded position.
        expandedParent = -1

        setData(items)
    }

    override fun resetData() {
        clearData()

        isListExpanded = false
    }

    override fun expandList() {
        setData(items)
        expandParent(expandedParent)

        isListExpanded = true
    }

    override fun collapseList(count: Int) {
        // Shows only the first count groups; for example, count 3 on 10 groups leaves groups 0 to
        // 2, and a count above the size keeps them all.
        setData(items.take(count))
        expandParent(expandedParent)

        isListExpanded = false
    }

    override fun isListExpanded(): Boolean = isListExpanded

    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.putInt(BUNDLE_TAG_EXPANDED_PARENT_POSITION, expandedParent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Bundle.getInt returns 0 for an absent key, so a Bundle without this entry records
            // the first group rather than -1.
            expandedParent = it.getInt(BUNDLE_TAG_EXPANDED_PARENT_POSITION)
        }
    }

    override fun release() = clearData()

    override fun onCategoryClick(category: ParcoursCategoryItem) = listener.onCategoryClicked(category)

    private fun getExpandCollapseParentListener(): ExpandCollapseListener =
        object : ExpandCollapseListener {
            override fun onListItemExpanded(position: Int) {
                // Collapses the previously recorded group before recording the new one, so only
                // one position is ever remembered as open.
                collapseParent(expandedParent)
                expandedParent = position
            }

            override fun onListItemCollapsed(position: Int) {
                // Any collapse clears the record, even when the collapsed position differs from
                // expandedParent.
                expandedParent = -1
            }
        }

    private fun clearData() {
        items.clear()
        // Passing the now-empty list leaves the base adapter with no rows.
        setData(items)
    }

    private fun mapToAdapterObjects(
        items: Map<ParcoursItem, List<ParcoursCategoryItem>>
    ): List<CategorySelectParentListItem> {
        val listItems = ArrayList<CategorySelectParentListItem>()

        // Group order follows the map's iteration order, and each entry becomes one parent whose
        // children are its category list.
        items.forEach { items ->
            val parcoursItem = items.key
            val categoriesForParcours = items.value

            listItems.add(
                CategorySelectParentListItem(
                    parcoursItem = parcoursItem,
                    categories = categoriesForParcours
                )
            )
        }

        return listItems
    }
}
