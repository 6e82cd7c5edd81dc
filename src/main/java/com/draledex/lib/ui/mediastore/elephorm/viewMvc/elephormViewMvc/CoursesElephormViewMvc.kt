/*
 * Shows ElephormTraining items with CARD holders and adds a progress bar found in the same
 * container layout. Clicks reach each listener on the UI thread after a 50 ms sleep in the
 * background, whatever the orientation. The view config can change orientation and span count, but
 * the item type setting has no effect.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.data.services.elephorm.ElephormTraining
import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc
import com.studilib.R

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CoursesElephormViewMvc(inflater: LayoutInflater, parent: ViewGroup?)
    : BaseElephormViewMvc<ElephormTraining, CoursesElephormViewMvc.Listener>(inflater, parent) {
    /**
     * The base class init has already inflated and set the root view, so this lookup finds the
     * progress bar in the container layout.
     */
    private val mProgressBar: ProgressBar = findViewById(R.id.elephorm_view_progressBar)

    interface Listener : ElephormViewMvc.Listener {
        fun onItemClicked(position : Int)
    }

    /**
     * It is declared before init, so the adapter receives an initialised listener. Unlike the
     * category view, every click is delayed, each listener on its own background task.
     */
    override var mOnItemClickListener: ItemViewMvc.Listener = object : ItemViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            for (listener in listeners) {
                doAsync {
                    Thread.sleep(50)
                    uiThread { listener.onItemClicked(position) }
                }
            }
        }
    }

    init {
        initRecyclerView(ElephormHolder.HolderType.CARD)
    }

    /**
     * Hiding the bar uses INVISIBLE rather than GONE, so it keeps its space in the layout; the
     * enabled state follows the visibility.
     */
    fun showProgressBar(show: Boolean) {
        if (show) {
            mProgressBar.visibility = ProgressBar.VISIBLE
            mProgressBar.isEnabled = true
        } else {
            mProgressBar.visibility = ProgressBar.INVISIBLE
            mProgressBar.isEnabled = false
        }
    }

    /**
     * The progress bar is hidden after the base reset has cleared the adapter and the bound flag.
     */
    override fun reset() {
        super.reset()
        showProgressBar(false)
    }

    override fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType) {
        val layoutManager = mRecyclerView.layoutManager ?: return
        if (orientationViewType == ElephormHelper.OrientationViewType.HORIZONTAL) (layoutManager as GridLayoutManager).orientation = RecyclerView.HORIZONTAL
        else (layoutManager as GridLayoutManager).orientation = RecyclerView.VERTICAL
    }

    override fun setSpanCount(spanCount: Int) {
        val layoutManager = mRecyclerView.layoutManager ?: return
        (layoutManager as GridLayoutManager).spanCount = spanCount
    }

    /**
     * Left empty, so the holder type stays CARD as set in init.
     */
    override fun setItemViewType(itemViewType: ElephormHelper.ItemViewType) {
    }
}
