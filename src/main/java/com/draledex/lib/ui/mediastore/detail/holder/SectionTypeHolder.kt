/*
 * Row holder for section headers; it shows the String element the adapter passes in its single
 * TextView.
 */
package com.draledex.lib.ui.mediastore.detail.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.studilib.R

class SectionTypeHolder(mView: View) : RecyclerView.ViewHolder(mView) {
    val title: TextView = mView.findViewById(R.id.tv_ressources_header)

    fun bindView(name: String) {
        title.text = name
    }
}
