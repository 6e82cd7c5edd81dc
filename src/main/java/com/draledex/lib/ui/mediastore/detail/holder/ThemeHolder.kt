/*
 * Binds a Theme row whose three toggles act as a single-choice progress selector: to do, doing and
 * done. Each bind installs click listeners that uncheck the other two toggles, post the theme's
 * resource ids as JSON through ObservableTask and update the theme's progress. It also installs
 * checked-change listeners that disable whichever toggle is checked, so tapping cannot uncheck it.
 * The listeners are set before the initial state is applied from mProgress, so applying that
 * initial state also disables the checked toggle.
 */
package com.draledex.lib.ui.mediastore.detail.holder

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.ToggleButton

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Theme
import com.studilib.R

class ThemeHolder(mView: View, internal val mContext: Context) : RecyclerView.ViewHolder(mView) {

    private val mTvThemeTitle: TextView = itemView.findViewById(R.id.tv_theme_title)
    private val mTbTodo: ToggleButton = itemView.findViewById(R.id.tb_todo)
    private val mTbDoing: ToggleButton = itemView.findViewById(R.id.tb_doing)
    private val mTbDone: ToggleButton = itemView.findViewById(R.id.tb_done)

    init {
        // Activated at construction, unlike ClosedThemeHolder, which sets this to false.
        mTbTodo.isActivated = true
        mTbDoing.isActivated = true
        mTbDone.isActivated = true
    }

    fun bindView(theme: Theme) {
        mTvThemeTitle.text = theme.mTitle
        initToogleProgressButton(theme)
    }

    private fun initToogleProgressButton(theme: Theme) {
        // Collected once per bind and captured by all three click listeners, so each post sends
        // this theme's ids.
        val ids = ArrayList<Int>()
        for (ressource in theme.mRessourcesList) {
            ids.add(ressource.mId.toInt())
        }
        val gson = Gson()
        mTbTodo.setOnClickListener { view: View? ->
            val isChecked = mTbTodo.isChecked
            // The toggle flips before the click listener runs, so isChecked is the new state;
            // checking it unchecks the others, which re-enables them through their change
            // listeners.
            if (isChecked) {
                mTbDoing.isChecked = !isChecked
                mTbDone.isChecked = !isChecked
                // The task is created with the ids as a JSON array, for example [3,7], and the
                // instance is not stored.
                ObservableTask(mContext, ObservableTask.POST_RESSOURCE_PROGESS_TODO, gson.toJson(ids), "")
                theme.updateProgressAndResourceProgress(mContext, Theme.PROGRESS_TODO)
            } else {
                mTbTodo.isChecked = false
            }
        }
        mTbDoing.setOnClickListener { view: View? ->
            val isChecked = mTbDoing.isChecked
            if (isChecked) {
                mTbTodo.isChecked = !isChecked
                mTbDone.isChecked = !isChecked
                ObservableTask(mContext, ObservableTask.POST_RESSOURCE_PROGESS_DOING, gson.toJson(ids), "")
                theme.updateProgressAndResourceProgress(mContext, Theme.PROGRESS_DOING)
            } else {
                mTbDoing.isChecked = false
            }
        }
        mTbDone.setOnClickListener { view: View? ->
            val isChecked = mTbDone.isChecked
            if (isChecked) {
                mTbDoing.isChecked = !isChecked
                mTbTodo.isChecked = !isChecked
                ObservableTask(mContext, ObservableTask.POST_RESSOURCE_PROGESS_DONE, gson.toJson(ids), "")
                theme.updateProgressAndResourceProgress(mContext, Theme.PROGRESS_DONE)
            } else {
                mTbDone.isChecked = false
            }
        }
        // Disabling the checked toggle keeps the group from reaching an all-unchecked state
        // through taps.
        mTbTodo.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            mTbTodo.isEnabled = !isChecked
        }
        mTbDoing.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            mTbDoing.isEnabled = !isChecked
        }
        mTbDone.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            mTbDone.isEnabled = !isChecked
        }


        // Set ToggleButton state
        if (theme.mProgress == 0) {
            mTbTodo.isChecked = true
            mTbDoing.isChecked = false
            mTbDone.isChecked = false
        } else if (theme.mProgress < 100) {
            mTbTodo.isChecked = false
            mTbDoing.isChecked = true
            mTbDone.isChecked = false
        } else {
            mTbTodo.isChecked = false
            mTbDoing.isChecked = false
            mTbDone.isChecked = true
        }
    }
}
