/*
 * A RecyclerView adapter that holds its pages as an ordered list of page type ids and hands the
 * pages' work to a PageViewManager. Each position's type id doubles as its view type.
 * onCreateViewHolder asks the manager to build the view for that id, and later bind, attach and
 * detach calls reach the same presenter through that id. One shared data object is bound to every
 * page, while extra objects for each type are handed over on attach. addPage, removePage and
 * clearPages keep the id list and the manager in step and notify the view.
 */
package com.draledex.module_presentation_base.components.pageViewComponent.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewManager
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc

abstract class ViewPagerAdapter<DataType, PageEventsType : PageEvents>(
    private val mLayoutInflater: LayoutInflater,
    mPageManager: PageViewManager<in DataType, PageEventsType>
): RecyclerView.Adapter<ViewPagerHolder<PageViewMvc<out PageEvents>>>() {

    /**
     * The cast only drops the in-projection, so the field uses the adapter's own type arguments.
     */
    private val mPageManager: PageViewManager<DataType, PageEventsType> = mPageManager as PageViewManager<DataType, PageEventsType>
    private val mPositionToPageTypeId = ArrayList<Int>()
    /**
     * Extra objects are keyed by page type id, not position, so a type without an entry yields
     * null on attach.
     */
    private val mDataObjects = SparseArrayCompat<Any?>(0)
    private var mData: DataType? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewPagerHolder<PageViewMvc<out PageEvents>> {
        val mvc: PageViewMvc<out PageEvents> = mPageManager.initPageView(viewType, mLayoutInflater, parent)
        return ViewPagerHolder(mvc)
    }

    override fun onBindViewHolder(
        holder: ViewPagerHolder<PageViewMvc<out PageEvents>>,
        position: Int
    ) {
        // Until data is set, pages are created but not bound.
        mData?.let {
            mPageManager.bindData(it, holder.itemViewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return mPositionToPageTypeId[position]
    }

    override fun getItemCount(): Int {
        return mPositionToPageTypeId.size
    }

    override fun onViewAttachedToWindow(holder: ViewPagerHolder<PageViewMvc<out PageEvents>>) {
        super.onViewAttachedToWindow(holder)
        // Sends the type's stored object, or null if none was set, each time the page enters the
        // window.
        mPageManager.onPageAttachedToWindow(holder.itemViewType, mDataObjects[holder.itemViewType])
    }

    override fun onViewDetachedFromWindow(holder: ViewPagerHolder<PageViewMvc<out PageEvents>>) {
        mPageManager.onPageDetachedFromWindow(holder.itemViewType)
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Set the listener for main adapter,
     * it'l be bound to all pages
     */
    fun setListener(listener: PageEventsType?) {
        mPageManager.setListener(listener)
    }

    /**
     * Set the pages main data
     */
    fun setData(data: DataType?) {
        mData = data
        notifyDataSetChanged()
    }

    /**
     * Set the object passed to the page when it's attached
     */
    fun setDataObject(pageTypeId: Int, dataObject: Any?, refresh: Boolean = false) {
        mDataObjects.put(pageTypeId, dataObject)
        if (refresh) {
            // Example: with ids [3, 7] and pageTypeId 7 the position is 1, so that page is
            // rebound. An id not in the list only updates the stored object.
            val position = mPositionToPageTypeId.indexOf(pageTypeId)
            if (position >= 0) {
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Add the page at the end of list
     */
    fun addPage(pageTypeId: Int) {
        addPage(itemCount, pageTypeId)
    }

    /**
     * Create page at the given position
     */
    fun addPage(position: Int, pageTypeId: Int) {
        mPositionToPageTypeId.add(position, pageTypeId)
        notifyItemInserted(position)
    }

    /**
     * Remove the page at the given position
     */
    fun removePage(position: Int) {
        // Positions past the end are ignored.
        if (position >= itemCount) return
        if (this.itemCount <= 0) return
        val pageId = mPositionToPageTypeId[position]
        doRemoveItem(pageId)
        notifyItemRemoved(position)
    }

    /**
     * Remove all pages from the adapter
     */
    fun clearPages() {
        if (this.itemCount <= 0) return
        // Walks from the end, because each removal shrinks the list by one and this keeps index i
        // in range.
        for(i in mPositionToPageTypeId.size - 1 downTo 0) {
            val pageId = mPositionToPageTypeId[i]
            doRemoveItem(pageId)
        }
        notifyDataSetChanged()
    }

    /**
     * Release the data, the pages and their presenters
     */
    fun destroy() {
        mData = null
        mPageManager.onDestroy()
        mDataObjects.clear()
        mPositionToPageTypeId.clear()
    }

    /**
     * Remove the page with type Id
     */
    private fun doRemoveItem(pageTypeId: Int) {
        mPageManager.onRemovedPage(pageTypeId)
        // Removes the first entry equal to the id, not the entry at an index.
        mPositionToPageTypeId.remove(pageTypeId)
        mDataObjects.remove(pageTypeId)
    }
}
