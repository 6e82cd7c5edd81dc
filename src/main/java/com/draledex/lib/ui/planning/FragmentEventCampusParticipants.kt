/*
 * Shows an event's participants in a vertical list. newInstance puts the participant list, event
 * id and passed flag into the arguments, and onCreateView reads them back, sorts the list and
 * hands it to an EventCampusDetailAdapter with the participant row layout. If there are no
 * arguments, the recycler gets no adapter. The home button pops the back stack and then notifies
 * the host activity, which must implement IFragmentPopBackStack.
 */
package com.draledex.lib.ui.planning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.data.provider.User
import com.studilib.R

import java.util.Locale

import kotlin.comparisons.compareBy

class FragmentEventCampusParticipants : MyAbstractFragment() {

    private lateinit var mAdapter: EventCampusDetailAdapter
    private lateinit var mRecycler: RecyclerView
    private lateinit var mList: ArrayList<User>
    private var mEventId: Int = 0
    private var mIsEventPassed: Boolean = false


    override fun isConnected() { }

    override fun notConnected() { }

    override fun getAllViews(v: View?) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_event_campus_participants, container, false)

        mRecycler = view.findViewById(R.id.recycler_participants)
        mRecycler.layoutManager = LinearLayoutManager(mContext)

        arguments?.let {
            // A missing id falls back to 0, and a missing passed flag falls back to false.
            mEventId = it.getInt("eventId", 0)
            mIsEventPassed = it.getBoolean("eventPassed")
            // The cast is unchecked. The sort reorders this same list, and false sorts before
            // true, so users whose mIsInterne is false come first; ties compare lowercased
            // pseudos, so "bob" comes before "Carl".
            @Suppress("UNCHECKED_CAST")
            mList = it.getSerializable("participants") as ArrayList<User>
            // External users last, then alphabetical by pseudo
            mList.sortWith(compareBy ({it.mIsInterne}, {it.mPseudo.lowercase(Locale.getDefault())}))
            // activity as? gives null when the host lacks the listener interface, and the adapter
            // then treats the user as not the owner.
            mAdapter = EventCampusDetailAdapter(mList, R.layout.item_users_event_campus_detail, activity as? EventCampusDetailAdapter.IEventCampusDetailListener, mEventId, mIsEventPassed)
            mRecycler.adapter = mAdapter
        }


        return view
    }


    override fun getTitle(): String {
        return getString(R.string.participants)
    }

    override fun getPageNameForAnalytics(): String {
        return getString(R.string.participants)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // activity!! throws if the fragment is no longer attached.
                activity!!.supportFragmentManager.popBackStack()
                (activity as IFragmentPopBackStack).onPopBackStack()

                return true
            }
        }
        // Other menu items are left for other handlers.
        return false
    }

    companion object {

        fun newInstance(eventId: Int, users: ArrayList<User>, isEventPassed: Boolean): FragmentEventCampusParticipants {
            val bundle = Bundle()
            bundle.putSerializable("participants", users)
            bundle.putInt("eventId", eventId)
            bundle.putBoolean("eventPassed", isEventPassed)
            return FragmentEventCampusParticipants().apply { arguments = bundle }
        }
    }

    interface IFragmentPopBackStack {
        fun onPopBackStack()
    }
}
