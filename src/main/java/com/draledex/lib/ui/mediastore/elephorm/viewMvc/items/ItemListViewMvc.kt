/*
 * Shows a string item as a list row; unlike the grid variant, selection colors the whole row gray
 * or white. A click reports the bound position through notifyItemClicked.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.studilib.R

class ItemListViewMvc(inflater: LayoutInflater, parent: ViewGroup?) : BaseItemViewMvc() {

  private val mTitleTextView: TextView

  private var mPosition: Int = -1

  init {
    rootView = inflater.inflate(
      R.layout.item_elephorm_list,
      parent, false
    )
    mTitleTextView = findViewById<TextView>(R.id.elephorm_item_list_title)
    rootView.setOnClickListener { notifyItemClicked(mPosition) }
  }

  override fun bindData(item: Any, position: Int) {
    mPosition = position
    mTitleTextView.text = (item as String)
    // Each bind clears any highlight left by the row's previous item.
    rootView.setBackgroundColor(Color.WHITE)
  }

  override fun selectView(select: Boolean) {
    if (select)
      rootView.setBackgroundColor(Color.LTGRAY)
    else rootView.setBackgroundColor(Color.WHITE)
  }
}
