/*
 * Shows String sub-category items in a RecyclerView and relays item clicks to registered
 * listeners. The init block starts the adapter with LIST holders. Callers can then switch between
 * list and grid holders, flip the grid's orientation and change its span count. The orientation
 * and span setters do nothing until the RecyclerView has a layout manager.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SubCategoryElephormViewMvc(
    inflater: LayoutInflater,
    parent: ViewGroup?
) : BaseElephormViewMvc<String, SubCategoryElephormViewMvc.Listener>(inflater, parent) {

    interface Listener : ElephormViewMvc.Listener {
        fun onItemClicked(position: Int)
    }

    /**
     * Each registered Listener gets the clicked position. In portrait, every listener is notified
     * by its own background task, which sleeps 50 ms and then posts the call to the UI thread. In
     * landscape, the call is made at once on the calling thread.
     */
    override var mOnItemClickListener = object : ItemViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            listeners.forEach {
                // In portrait, delay the notification briefly and deliver it on the UI thread
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    doAsync {
                        Thread.sleep(50)
                        uiThread { _ ->
                            it.onItemClicked(position)
                        }
                    }
                } else {
                    it.onItemClicked(position)
                }
            }
        }
    }

    init {
        initRecyclerView(ElephormHolder.HolderType.LIST)
    }

    /**
     * CARD maps to GRID holders, and every other view type falls back to LIST.
     */
    override fun setItemViewType(itemViewType: ElephormHelper.ItemViewType) {
        if (itemViewType == ElephormHelper.ItemViewType.CARD) {
            mAdapter.setItemType(ElephormHolder.HolderType.GRID)
        } else {
            mAdapter.setItemType(ElephormHolder.HolderType.LIST)
        }
    }

    override fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType) {
        // With no layout manager there is nothing to reorient, so the call returns early. The
        // casts below assume it is a GridLayoutManager.
        mRecyclerView.layoutManager ?: return
        if (orientationViewType == ElephormHelper.OrientationViewType.HORIZONTAL) {
            (mRecyclerView.layoutManager as GridLayoutManager).orientation =
                GridLayoutManager.HORIZONTAL
        } else {
            (mRecyclerView.layoutManager as GridLayoutManager).orientation =
                GridLayoutManager.VERTICAL
        }
    }

    /**
     * The span count applies to columns or rows, depending on the current grid orientation.
     */
    override fun setSpanCount(spanCount: Int) {
        mRecyclerView.layoutManager ?: return
        (mRecyclerView.layoutManager as GridLayoutManager).spanCount = spanCount
    }


}
