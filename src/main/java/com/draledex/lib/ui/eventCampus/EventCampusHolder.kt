/*
 * Binds one campus event into a list row: dates, owner, title, description, seat count,
 * participation buttons, a calendar shortcut and a map marker. bindView reads the owner through
 * the listener and picks the button state from the current time, the user's stored participation
 * and whether the current user owns the event. The map loads asynchronously from the constructor.
 * The marker is placed by setMapLocation, which needs both the GoogleMap from onMapReady and the
 * event that bindView stores in mapView.tag, so it works whichever arrives first. Clicks are
 * passed to the listener with the position captured at bind time.
 */
package com.draledex.lib.ui.eventCampus

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.User
import com.draledex.lib.utils.UtilDate
import com.draledex.module_presentation_base.view.CircleImageView
import com.studilib.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Holder qui gère l'affichage d'un évènement dans la liste de la recyclerView.
 */
class EventCampusHolder(
    val layout: View,
    val mContext: Context,
    val mListener: EventCampusAdapter.IEventCampusListener
) : RecyclerView.ViewHolder(layout), OnMapReadyCallback {

    /**
     * Stays null until onMapReady delivers the map; setMapLocation does nothing to the map before
     * then.
     */
    internal var mMap: GoogleMap? = null
    /**
     * Set on every bindView and read later by the calendar click listener, so the intent uses the
     * dates of the event most recently bound to this holder.
     */
    private var mStartDate: Date? = null
    private var mEndDate: Date? = null

    // layout
    private val mapView: MapView = layout.findViewById(R.id.event_map)
    private val mTvTitle: TextView = layout.findViewById(R.id.title_event)
    private val mIvOwnerEventPic: CircleImageView = layout.findViewById(R.id.owner_event_pic)
    private val mTvOwnerName: TextView = layout.findViewById(R.id.owner_live_name)
    private val mTvDateEvent: TextView = layout.findViewById(R.id.date_live)
    private val mTvTimeEvent: TextView = layout.findViewById(R.id.time_live)
    private val mIvCalendarAdd: ImageView = layout.findViewById(R.id.add_event_calendar)
    private val mTvViewed: TextView = layout.findViewById(R.id.tv_seats)
    private val mTvDescription: TextView = layout.findViewById(R.id.item_live_description)
    private val mBtParticipate: Button = layout.findViewById(R.id.bt_participate)
    private val mBtNotParticipate: Button = layout.findViewById(R.id.bt_not_participate)
    private val mTvTextNbSeats: TextView = layout.findViewById(R.id.tv_seats)
    private val mContainerBtns: View = layout.findViewById(R.id.container_participate_btns)
    private val mContainerTvSubscribe: View = layout.findViewById(R.id.container_tv_subscribe)
    private val mTvSubscription: TextView = layout.findViewById(R.id.tv_subscription)


    // global variables
    private val mParser: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())

    init {

        // The map view gets no saved state, and getMapAsync calls onMapReady on this holder once
        // the map exists.
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    /**
     * Appelé quand la map est prête à être utilisée
     * @param googleMap : google map à afficher
     */
    override fun onMapReady(googleMap: GoogleMap) {
        // Initializes the Maps classes before setMapLocation builds a camera update and marker
        // options.
        MapsInitializer.initialize(mContext)
        mMap = googleMap
        setMapLocation()

    }

    /**
     * Place le marqueur associé à la position de l'évènement
     */
    private fun setMapLocation() {
        // Until bindView has stored the event in mapView.tag, there is nothing to place yet.
        val data = mapView.tag as? EventCampus ?: return
        // The marker position comes from the campus address coordinates of the event stored in the
        // map view's tag.
        val latitudeDouble = data.mCampus.mAddress.mLat
        val longitudeDouble = data.mCampus.mAddress.mLng
        val location = LatLng(latitudeDouble, longitudeDouble)

        if (mMap != null) {
            // Clearing first removes the marker left by an event this recycled holder showed
            // before; the camera then centres on the event at zoom 10.
            mMap?.clear()
            mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 10f))
            mMap?.addMarker(MarkerOptions().position(location))
            mMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        }
    }


    /**
     * Place le event item dans la vue.
     * @param event : évènement sélectionné
     * @param pos : position de l'évènement dans la liste
     */
    fun bindView(event: EventCampus, pos: Int) {


        // get dates from event
        val actualDate = Date()
        // UtilDate converts the server ISO string into a timestamp string, and toLong throws
        // NumberFormatException if that string is not numeric.
        val startDate: Long
                = UtilDate.getTimeStampStringFromIsoServer(event.mStartDate, mContext).toLong()
        mStartDate = Date(startDate)
        val endDate: Long
                = UtilDate.getTimeStampStringFromIsoServer(event.mEndDate, mContext).toLong()
        mEndDate = Date(endDate)

        // get user
        val ownerEvent: User = mListener.getUserFromId(event.mOwnerUserId)

        // display date action in format
        val timeFormat: SimpleDateFormat = UtilDate.getShortFormater()
        val date = timeFormat.format(mStartDate)
        // Both ends use the same hour formatter, giving text such as "start - end".
        val hours = "${UtilDate.getHourFormater(mContext).format(mStartDate)} - ${UtilDate.getHourFormater(mContext).format(mEndDate)}"

        // display
        mTvDateEvent.text = date
        mTvTimeEvent.text = hours
        mTvOwnerName.text = ownerEvent.mPseudo
        Glide.with(mContext).load(ownerEvent.mUrlProfileImg).into(mIvOwnerEventPic)
        mTvTitle.text = event.mTitle
        mTvDescription.text = event.mDescription

        // display hide
        mIvCalendarAdd.visibility = View.VISIBLE

        // seats update
        val participantsCount = event.mParticipantsCount.toDouble()
        val participantsMax = event.mParticipantsMax.toDouble()
        // With 8 of 10 seats taken, percent is 80 and the text turns orange; 10 of 10 gives 100
        // and red; 7 of 10 gives 70 and black. With a maximum of 0, a positive count gives
        // Infinity (red) and 0/0 gives NaN, which fails both tests (black).
        val percent = (participantsCount / participantsMax * 100)
        when {
            percent >= 100 -> mTvTextNbSeats.setTextColor(ContextCompat.getColor(mContext, R.color.red))
            percent >= 80 -> mTvTextNbSeats.setTextColor(ContextCompat.getColor(mContext, R.color.progress_orange))
            else -> mTvTextNbSeats.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        }
        mTvTextNbSeats.text = ("${participantsCount.toInt()} / ${participantsMax.toInt()}")


        // 86400000 ms is 24 hours. An event starting within that window shows the
        // subscription-closed text, an ended event shows the event-closed text and loses the
        // calendar icon, and an event that is further away or already running keeps its buttons
        // visible.
        when {
            // check if the event starts within the next 24 hours
            actualDate.before(mStartDate) && abs(mStartDate!!.time - actualDate.time) < 86400000 -> closeSubscription(true, false)
            // check if evbent is over
            actualDate.after(mEndDate) ->{
                closeSubscription(true, true)
                mIvCalendarAdd.visibility = View.GONE
            }
            else -> {
                closeSubscription(false)
                // The participate button stays enabled only while the participant count is below
                // the maximum.
                changeButtonColor(mBtParticipate, false, event.mParticipantsMax > event.mParticipantsCount)
                changeButtonColor(mBtNotParticipate)

            }
        }

        // set participation status
        val participation = event.mParticipation?.mParticipation
        // A stored participation of 1 selects the participate button, and selecting it also
        // disables it; a value of 0 selects the not-participate button instead. These checks run
        // after the time check, so they restyle the buttons even when their container is hidden.
        if (event.mParticipation != null && participation != null && participation == 1) {
            changeButtonColor(mBtParticipate, true, event.mParticipantsMax > event.mParticipantsCount)
            changeButtonColor(mBtNotParticipate)
        }
        if (event.mParticipation != null && event.mParticipation.mParticipation != null && event.mParticipation.mParticipation == 0) {
            changeButtonColor(mBtParticipate, false, event.mParticipantsMax > event.mParticipantsCount)
            changeButtonColor(mBtNotParticipate, true)
        }


        // The event owner sees both buttons unselected, greyed and disabled, whatever the earlier
        // steps set.
        if (UserLMS.getInstance(mContext).mId == event.mOwnerUserId) {
            changeButtonColor(mBtParticipate, false, false)
            changeButtonColor(mBtNotParticipate, false, false)

        }

        // set listener
        mBtParticipate.setOnClickListener {
            // Only notifies the listener. Unlike the not-participate button below, which recolours
            // itself at once, this button's new look depends on what the listener does next.
            mListener.onParticipationClick(true, pos)
        }

        mBtNotParticipate.setOnClickListener {
            changeButtonColor(mBtNotParticipate, true)
            changeButtonColor(mBtParticipate, false)
            mListener.onParticipationClick(false, pos)
        }

        // Sends an analytics event first, then builds a calendar insert intent prefilled with the
        // bound dates, title, address and description.
        mIvCalendarAdd.setOnClickListener {
            Send_Ga_Timing.sendEvent(
                mContext, mContext.getString(R.string.GA_CATEGORY_EVENT),
                mContext.getString(R.string.GA_TIMING_EVENT_LIST), mContext.getString(R.string.GA_ACTION_CALENDAR)
            )
            val intent1 = Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartDate!!.time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndDate!!.time)
                .putExtra(CalendarContract.Events.ALL_DAY, false)
                .putExtra(CalendarContract.Events.TITLE, event.mTitle)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.mCampus.mAddress.toString())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.mDescription)

            // The listener receives the intent with request code 42 and decides how to launch it.
            mListener.onAddEventToCalendarIntent(intent1, 42)
        }

        // pos is the position at bind time, not a value looked up when the click happens.
        layout.setOnClickListener {
            mListener.onEventClicked(pos, event.mId)
        }

        //tags

        layout.tag = this
        // setMapLocation reads the event from this tag, which is how onMapReady finds the event
        // bound before the map was ready.
        mapView.tag = event

        // If the map is already ready, the marker moves now; otherwise onMapReady places it later.
        setMapLocation()
    }


    /**
     * Change l'apparence d'un bouton selon son état
     * @param btn
     * @param selected
     */
    private fun changeButtonColor(btn: Button, selected: Boolean = false, enable: Boolean = true) {
        // A selected button is always disabled, with a primary-colour background, or a grey one
        // when enable is false. An unselected button keeps a white background with primary text,
        // or grey text when disabled, and takes enable as its enabled state.
        if (selected) {
            btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.primaryColor))
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.white))

            if (!enable) {
                btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey))
                btn.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }
            btn.isEnabled = false
        } else {
            btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            btn.setTextColor(ContextCompat.getColor(mContext, R.color.primaryColor))

            if (!enable) {
                btn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                btn.setTextColor(ContextCompat.getColor(mContext, R.color.grey))
            }
            btn.isEnabled = enable
        }
    }


    /**
     * When close is true, the buttons are hidden and a message is shown: the event-closed text
     * when byDate is true, otherwise the subscription-closed text. INVISIBLE keeps each
     * container's space, so the row height does not change.
     */
    private fun closeSubscription(close: Boolean, byDate: Boolean = false) {
        if (close) {
            if (byDate)
                mTvSubscription.text = mContext.getString(R.string.event_closed)
            else
                mTvSubscription.text = mContext.getString(R.string.subscription_close)
            mContainerBtns.visibility = View.INVISIBLE
            mContainerTvSubscribe.visibility = View.VISIBLE
        } else {
            mContainerBtns.visibility = View.VISIBLE
            mContainerTvSubscribe.visibility = View.INVISIBLE
        }
    }
}
