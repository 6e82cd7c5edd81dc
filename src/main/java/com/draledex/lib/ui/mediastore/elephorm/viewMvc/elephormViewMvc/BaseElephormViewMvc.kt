/*
 * Shows a scrollable list of items and keeps the selection and scroll position in step with the
 * data. The constructor inflates the container layout and gives its RecyclerView a one-span
 * GridLayoutManager. Subclasses must call initRecyclerView from their own init, because mAdapter
 * is lateinit and almost every method here uses it. A selection made before bindData is held back
 * and applied once data arrives. setViewConfig sends orientation, span count and item type, in
 * that order, to the subclass hooks.
 */
package com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.elephorm.ElephormHelper
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormAdapter
import com.draledex.lib.ui.mediastore.elephorm.adapter.ElephormHolder
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R

abstract class BaseElephormViewMvc<DataType : Any, ListenerType : ElephormViewMvc.Listener>(private val mInflater: LayoutInflater, parent: ViewGroup?)
    : BaseObservableViewMvc<ListenerType>(), ElephormViewMvc<DataType, ListenerType> {

    protected val mRecyclerView: RecyclerView
    protected lateinit var mAdapter: ElephormAdapter
    abstract var mOnItemClickListener: ItemViewMvc.Listener
    /**
     * A value of -1 means no scroll is pending.
     */
    private var mMissingScrollPosition: Int = -1 // bindData() prevails on selectedItem(). while binding is launching, selectItem() has to stock itemPosition state and scroll to it after binding is finish
    /**
     * True from bindData until reset; it decides whether selectItem scrolls now or waits for the
     * next bindData.
     */
    private var isDataBinded: Boolean = false

    init {
        val rootView = mInflater.inflate(R.layout.item_elephorm_container, parent, false)
        setRootView(rootView)

        mRecyclerView = findViewById(R.id.elephorm_view_recyclerview)
        // With one span it lays items out as a plain list until setSpanCount changes that;
        // subclasses cast this manager to GridLayoutManager, so it must stay one.
        mRecyclerView.layoutManager = GridLayoutManager(context, 1)
    }

    protected abstract fun setViewOrientation(orientationViewType: ElephormHelper.OrientationViewType)

    protected abstract fun setSpanCount(spanCount: Int)

    protected abstract fun setItemViewType(itemViewType: ElephormHelper.ItemViewType)

    /**
     * This reads mOnItemClickListener, so the subclass must initialise that property before
     * calling it.
     */
    protected fun initRecyclerView(holderType: ElephormHolder.HolderType) {
        mAdapter = ElephormAdapter(mInflater, holderType, mOnItemClickListener)
        mRecyclerView.adapter = mAdapter
    }

    /**
     * The pending scroll runs after setData so the bounds check in scrollToPosition sees the new
     * itemCount. For example, selectItem(5) before binding stores 5; binding 10 items then scrolls
     * to 5, while binding 3 items skips the scroll, and both cases clear the stored value.
     */
    override fun bindData(data: List<DataType>) {
        mRecyclerView.removeAllViews()
        mAdapter.setData(data)
        isDataBinded = true
        if (mMissingScrollPosition != -1) {
            scrollToPosition(mMissingScrollPosition)
            mMissingScrollPosition = -1
        }
    }

    /**
     * Negative positions are ignored. Otherwise the adapter is told of the selection at once, even
     * before any data is bound.
     */
    override fun selectItem(itemPosition: Int) {
        if (itemPosition < 0) return
        mAdapter.selectItem(itemPosition)
        if (isDataBinded) scrollToPosition(itemPosition)
        else mMissingScrollPosition = itemPosition
    }

    override fun unSelectCurrentItem() {
        mAdapter.unSelectItems()
    }

    /**
     * After reset, selections wait for the next bindData again; a stored pending position is left
     * untouched.
     */
    override fun reset() {
        mAdapter.reset()
        mRecyclerView.removeAllViews()
        mRecyclerView.invalidate()
        isDataBinded = false
    }

    override fun setViewConfig(viewConfig: ElephormHelper.ElephormViewConfig) {
            mRecyclerView.removeAllViews()
            setViewOrientation(viewConfig.orientation)
            setSpanCount(viewConfig.spanCount)
            setItemViewType(viewConfig.itemViewType)
    }

    /**
     * Returns -1 when there is no layout manager, and RecyclerView.NO_POSITION (also -1) when no
     * item is fully visible.
     */
    override fun getScrollPosition() : Int{
        val layoutManager = mRecyclerView.layoutManager ?: return -1
        return (layoutManager as GridLayoutManager).findFirstCompletelyVisibleItemPosition()
    }

    override fun setScrollPosition(position: Int) {
        if (position < 0) return
        scrollToPosition(position)
    }

    override fun destroy() {
        mAdapter.destroy()
        mRecyclerView.removeAllViews()
    }

    /**
     * Positions out of range are skipped without error, which includes every position while the
     * adapter is empty.
     */
    protected fun scrollToPosition(itemPosition: Int){
        if (itemPosition >= 0 && itemPosition < mAdapter.itemCount) {
            val layoutManager = mRecyclerView.layoutManager ?: return
            layoutManager.scrollToPosition(itemPosition)
        }
    }
}
