/*
 * Contract for an expandable list of parcours parent rows with category child rows. Data is bound
 * as a map from each parcours to its categories. The list can be fully expanded or cut back to a
 * leading number of parents. Its state goes through a Bundle, and a category tap is reported to
 * the Listener.
 */
package com.draledex.lib.ui.forum.presentation.adapter

import android.os.Bundle

import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.lib.ui.forum.presentation.model.ParcoursItem

interface CategoryExpandableAdapter {

    interface Listener {
        fun onCategoryClicked(categoryItem: ParcoursCategoryItem)
    }

    fun bindData(data: Map<ParcoursItem, List<ParcoursCategoryItem>>)

    fun resetData()

    fun expandList()

    /**
     * Shows only the first count parents.
     */
    fun collapseList(count: Int)

    fun isListExpanded(): Boolean

    fun onSaveInstanceState(savedInstanceState: Bundle?)

    fun onRestoreInstanceState(savedInstanceState: Bundle?)

    fun release()
}
