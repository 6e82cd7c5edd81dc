/*
 * Shows a string item as a grid cell whose title view carries the selection highlight: gray when
 * selected, white otherwise. A click anywhere on the cell reports the bound position through
 * notifyItemClicked.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.items

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.studilib.R

class ItemGridViewMvc(inflater: LayoutInflater, parent: ViewGroup?) : BaseItemViewMvc() {

  private val mTitleTextView: TextView

  private var mPosition: Int = -1

  init {
    rootView = inflater.inflate(
      R.layout.item_elephorm_grid,
      parent, false
    )
    mTitleTextView = findViewById<TextView>(R.id.elephorm_item_grid_title)
    rootView.setOnClickListener { notifyItemClicked(mPosition) }
  }

  override fun bindData(item: Any, position: Int) {
    mPosition = position
    mTitleTextView.text = (item as String)
    // Resets to white so a reused cell does not keep an earlier selection.
    mTitleTextView.setBackgroundColor(Color.WHITE)
  }

  override fun selectView(select: Boolean) {
    if (select)
      mTitleTextView.setBackgroundColor(Color.LTGRAY)
    else mTitleTextView.setBackgroundColor(Color.WHITE)
  }
}
