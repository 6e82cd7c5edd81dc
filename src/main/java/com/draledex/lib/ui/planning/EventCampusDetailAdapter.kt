/*
 * Backs a RecyclerView for event detail lists, and picks one holder type for the whole list from
 * the layout id it is given. The attached-files layout yields AttachedFilesHolder. Any other
 * layout yields ParticipantHolder, which also takes the event id, the passed flag and the
 * listener's ownership answer. Each position hands its untyped list element to the holder's
 * bindView.
 */
package com.draledex.lib.ui.planning

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.ui.planning.holder.AttachedFilesHolder
import com.draledex.lib.ui.planning.holder.EventCampusDetailHolder
import com.draledex.lib.ui.planning.holder.ParticipantHolder
import com.studilib.R

class EventCampusDetailAdapter(private val mEventList: ArrayList<*>, private val mLayoutId: Int, private val mEventCampusDetailListener: IEventCampusDetailListener? = null, private val mEventId: Int? = null, private val mIsEventPassed: Boolean? = false) : RecyclerView.Adapter<EventCampusDetailHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventCampusDetailHolder {
        return if (mLayoutId == R.layout.item_files_event_campus_detail) {
                AttachedFilesHolder(LayoutInflater.from(parent.context).inflate(mLayoutId, parent, false), parent.context)
            } else {
                // With no listener, the user is treated as not owning the event.
                val isEventOwner = mEventCampusDetailListener?.isUserEventOwner() ?: false
                // Both !! throw if the event id or the passed flag is null, so a null event id
                // works only with the files layout.
                ParticipantHolder(LayoutInflater.from(parent.context).inflate(mLayoutId, parent, false), parent.context, isEventOwner, mEventId!!, mIsEventPassed!!)

            }
    }

    override fun onBindViewHolder(holder: EventCampusDetailHolder, position: Int) {
        holder.bindView(mEventList[position])
    }

    override fun getItemCount(): Int {
        return mEventList.size
    }

    interface IEventCampusDetailListener {

        fun isUserEventOwner(): Boolean
    }
}
