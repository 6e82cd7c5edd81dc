/*
 * Contract for the category selection screen's view. It displays a map from each parcours to its
 * categories, and tells registered listeners either which category was chosen or that the general
 * forum was tapped.
 */
package com.draledex.lib.ui.forum.presentation.categoryselect

import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

interface ForumCategorySelectViewMvc : ObservableViewMvc<ForumCategorySelectViewMvc.Listener> {

    interface Listener {
        fun onCategorySelected(category: ParcoursCategoryItem)
        fun onGeneralForumClicked()
    }

    fun bindCategories(adapterData: Map<ParcoursItem, List<ParcoursCategoryItem>>)
}
