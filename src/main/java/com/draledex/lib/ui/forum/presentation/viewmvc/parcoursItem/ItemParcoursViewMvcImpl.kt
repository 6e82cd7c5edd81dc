/*
 * Inflates the item_parcours layout against the given parent when constructed and keeps its title
 * view, so bindData only writes a parcours title into it.
 */
package com.draledex.lib.ui.forum.presentation.viewmvc.parcoursItem

import android.view.ViewGroup
import android.widget.TextView

import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.module_presentation_base.extensions.inflate
import com.draledex.module_presentation_base.viewMvc.BaseViewMvc
import com.studilib.R

/**
 * Parent row of the category list: the parcours title.
 */
class ItemParcoursViewMvcImpl(viewGroup: ViewGroup) : BaseViewMvc(), ItemParcoursViewMvc {

    private val titleTextView: TextView

    init {
        setRootView(viewGroup.inflate(R.layout.item_parcours))
        titleTextView = findViewById(R.id.title_parcours)
    }

    override fun bindData(item: ParcoursItem) {
        // A null title leaves the row's text empty.
        titleTextView.text = item.title
    }
}
