package com.draledex.lib.ui.eventCampus

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.provider.User
import com.studilib.R

import java.util.ArrayList

/**
 * Adaptateur qui gère l'affichage d'une liste d'évènements de campus
 */
class EventCampusAdapter(private val eventList: ArrayList<*>, private val mContext: Context, private val mListener: IEventCampusListener) : RecyclerView.Adapter<EventCampusHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventCampusHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_event_campus, parent, false)
        return EventCampusHolder(view, mContext, mListener)
    }

    override fun onBindViewHolder(holder: EventCampusHolder, position: Int) {

        // Every element of eventList must be an EventCampus, because anything else throws
        // ClassCastException here.
        val eventCampus  = eventList[position] as EventCampus
        holder.bindView(eventCampus, position)

    }

    override fun getItemCount(): Int {
        // This reads the list directly, so whoever changes eventList must notify the adapter
        // afterwards.
        return eventList.size
    }

    /**
     * getUserFromId is called on every bind, and its result is read without a null check.
     */
    interface IEventCampusListener {
        /**
         * Requête qui retourne l'utilisateur correspondant à l'id spécifié en paramètre
         */
        fun getUserFromId(id: Int): User

        /** Click sur un évènement de campus */
        fun onEventClicked(pos: Int, id: Int)

        /** Click sur le bouton "participe/ne participe pas à l'évènement"
         * @param participation : éval si l'utilisateur participe à l'évènement
         * @param position : préciser la position de celui qui a été cliqué*/
        fun onParticipationClick(participation: Boolean, position: Int)

        /**
         * The holder only builds the calendar insert intent. The listener starts it with the given
         * request code.
         */
        fun onAddEventToCalendarIntent(intent: Intent, requestCode: Int)
    }

}
