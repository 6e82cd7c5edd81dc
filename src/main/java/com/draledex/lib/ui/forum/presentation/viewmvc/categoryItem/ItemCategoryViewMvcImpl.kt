/*
 * Inflates a category row without attaching it to the parent, keeps its title TextView, and on
 * each bind stores the item and shows its libelle. The click listener is set once in the
 * constructor and forwards whichever item was bound last to every registered listener, so bindData
 * must run before the row can be clicked.
 */
package com.draledex.lib.ui.forum.presentation.viewmvc.categoryItem

import android.view.ViewGroup
import android.widget.TextView

import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.module_presentation_base.extensions.inflate
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

class ItemCategoryViewMvcImpl(viewGroup: ViewGroup) :
    BaseObservableViewMvc<ItemCategoryViewMvc.Listener>(),
    ItemCategoryViewMvc {

    lateinit var item : ParcoursCategoryItem

    val titleTextView: TextView

    init {
        this.setRootView(
            viewGroup.inflate(
                R.layout.item_category,
                false
            )
        )

        this.titleTextView = findViewById(R.id.title_category)

        initView()
    }

    override fun bindData(item: ParcoursCategoryItem) {
        this.item = item
        this.titleTextView.text = item.libelle
    }

    override fun initView() {
        // One listener serves every rebind, because it reads the item field at click time rather
        // than capturing a value.
        rootView.setOnClickListener {
            for (listener in listeners) {
                listener.onCategoryClick(item)
            }
        }
    }
}
