/*
 * Shows an EmptyTheme row: only the title is bound, and the three progress toggles are forced
 * once, at construction, into an unchecked, inactive and unclickable state, so the row reads as
 * closed.
 */
package com.draledex.lib.ui.mediastore.detail.holder

import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.detail.EmptyTheme
import com.studilib.R

class ClosedThemeHolder(mView: View, internal val mContext: Context) : RecyclerView.ViewHolder(mView) {
    private val mTvThemeTitle: TextView = itemView.findViewById(R.id.tv_theme_title)
    private val mTbTodo: ToggleButton = itemView.findViewById(R.id.tb_todo)
    private val mTbDoing: ToggleButton = itemView.findViewById(R.id.tb_doing)
    private val mTbDone: ToggleButton = itemView.findViewById(R.id.tb_done)

    init {
        // Runs once per holder, and bindView never touches the toggles, so recycled holders keep
        // them disabled.
        disableToggles()
    }

    fun bindView(theme: EmptyTheme) {
        mTvThemeTitle.text = theme.mTitle
    }

    private fun disableToggles() {

        // Set ToggleButton state
        mTbTodo.isActivated = false
        mTbDoing.isActivated = false
        mTbDone.isActivated = false

        mTbTodo.isChecked = false
        mTbDoing.isChecked = false
        mTbDone.isChecked = false

        // Not clickable, so user taps cannot change the checked state.
        mTbTodo.isClickable = false
        mTbDoing.isClickable = false
        mTbDone.isClickable = false
    }
}
