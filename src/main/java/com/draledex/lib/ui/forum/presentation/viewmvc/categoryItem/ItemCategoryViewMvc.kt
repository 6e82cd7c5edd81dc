/*
 * Contract for one category row. bindData fills it from a category item, and listeners registered
 * through the observable base hear a click carrying that category.
 */
package com.draledex.lib.ui.forum.presentation.viewmvc.categoryItem

import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface ItemCategoryViewMvc : ObservableViewMvc<ItemCategoryViewMvc.Listener> {

    interface Listener {
        fun onCategoryClick(category: ParcoursCategoryItem)
    }

    fun bindData(item: ParcoursCategoryItem)

    fun initView()
}
