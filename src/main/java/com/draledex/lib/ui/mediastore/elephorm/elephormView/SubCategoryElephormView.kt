/*
 * Declares the sub-category screen contract: it is bound with a title, an id and a list of
 * ElephormCategory children, and it reports clicked positions.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

import com.draledex.lib.data.services.elephorm.ElephormCategory

interface SubCategoryElephormView : ElephormView<SubCategoryElephormView.Listener> {

    interface Listener : ElephormView.Listener {

        fun onSubCategoryClicked(position: Int)
    }

    fun bindData(title: String, id: String, list: List<ElephormCategory>)

}
