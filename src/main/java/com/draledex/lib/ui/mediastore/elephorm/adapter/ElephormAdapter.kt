package com.draledex.lib.ui.mediastore.elephorm.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemCardViewMvc
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemGridViewMvc
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemListViewMvc
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.items.ItemViewMvc

/**
 * Every row uses the single layout chosen by mHolderType. Changing it rebinds the whole list.
 */
class ElephormAdapter(
    private val mLayoutInflater: LayoutInflater,
    private var mHolderType: ElephormHolder.HolderType,
    private val mListener: ItemViewMvc.Listener
) : RecyclerView.Adapter<ElephormHolder<ItemViewMvc>>() {

    private val mList = arrayListOf<Any>()
    /**
     * At most one position is selected at a time. NO_POSITION means none.
     */
    private var mSelectedItem = RecyclerView.NO_POSITION

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ElephormHolder<ItemViewMvc> {
        return when (mHolderType) {
            ElephormHolder.HolderType.LIST -> ElephormHolder(ItemListViewMvc(mLayoutInflater, parent))
            ElephormHolder.HolderType.GRID -> ElephormHolder(ItemGridViewMvc(mLayoutInflater, parent))
            ElephormHolder.HolderType.CARD -> ElephormHolder(ItemCardViewMvc(mLayoutInflater, parent))
            else -> throw RuntimeException("ElephormAdapter - onCreateViewHolder() - Unknown holderType: $mHolderType")
        }
    }

    override fun onBindViewHolder(holder: ElephormHolder<ItemViewMvc>, position: Int) {
        holder.mViewMvc.bindData(mList[position], position)
        holder.mViewMvc.selectView(mSelectedItem == position)
    }

    /**
     * The holder type's ordinal is the view type, so holders built for the previous layout are not
     * reused after setItemType.
     */
    override fun getItemViewType(position: Int): Int {
        return mHolderType.ordinal
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Sets new data
     * @param data the data to set
     */
    fun setData(data: List<Any>) {
        mList.clear()
        mList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Sets new ItemViewType for adapter
     * @param type the ItemViewType to set
     */
    fun setItemType(type: ElephormHolder.HolderType) {
        mHolderType = type
        notifyDataSetChanged()
    }

    /**
     * Notify changes when an item is clicked
     * @param position position of item
     */
    fun selectItem(position: Int) {
        // if position not valid return
        if (position < 0) return
        // if item already selected return
        if (position == mSelectedItem) return
        // The previously selected row, if any, is redrawn along with the newly selected one.
        val sItem = mSelectedItem
        mSelectedItem = position
        if (sItem >= 0) notifyItemChanged(sItem)
        notifyItemChanged(position)
    }

    /**
     * Notify changes when an item is reset
     */
    fun unSelectItems() {
        if (mSelectedItem < 0) return
        // The old position is kept so that row can be redrawn unselected.
        val sItem = mSelectedItem
        mSelectedItem = RecyclerView.NO_POSITION
        notifyItemChanged(sItem)
    }


    override fun onViewAttachedToWindow(holder: ElephormHolder<ItemViewMvc>) {
        super.onViewAttachedToWindow(holder)
        // Clicks are forwarded only while the view is attached, so recycled rows off screen do not
        // report.
        holder.mViewMvc.registerListener(mListener)
    }

    override fun onViewDetachedFromWindow(holder: ElephormHolder<ItemViewMvc>) {
        super.onViewDetachedFromWindow(holder)
        holder.mViewMvc.unregisterListener(mListener)
    }

    /**
     * Destroys data
     */
    fun destroy() {
        // Unlike reset, this keeps the selection and does not notify the view.
        mList.clear()
    }

    /**
     * Resets data
     */
    fun reset() {
        // The selection is cleared along with the data because its position referred to the old
        // list.
        mSelectedItem = RecyclerView.NO_POSITION
        mList.clear()
        notifyDataSetChanged()
    }

}
