/*
 * Declares the category screen contract: callers bind a list of ElephormCategory items, and the
 * screen reports back the clicked position.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView

import com.draledex.lib.data.services.elephorm.ElephormCategory

interface CategoryElephormView : ElephormView<CategoryElephormView.Listener> {

    interface Listener : ElephormView.Listener {

        fun onCategoryClicked(position: Int)
    }

    fun bindData(mListCategory: List<ElephormCategory>)
}
