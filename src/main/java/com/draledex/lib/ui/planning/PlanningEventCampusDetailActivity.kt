/*
 * Shows the detail screen for one campus event and lets the current user register or unregister.
 * onCreate reads the event id and list position from the launching intent, shows a loading message
 * and starts an ObservableTaskPlanningEvent. Every server answer comes back through update, which
 * sends parsed results to getEventData or handleParticipation, and error bodies to
 * handleErrorMessage. Both success paths end in bindDataToViews, which fills the texts, buttons,
 * attached files and, on the first load only, the map. The local participant list is adjusted
 * after each successful request, and back or home returns the position and participation flag to
 * the caller.
 */
package com.draledex.lib.ui.planning

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent
import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.live.AttachedFile
import com.draledex.lib.data.live.ParticipationStatus
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.User
import com.draledex.lib.utils.UtilDate
import com.draledex.module_presentation_base.view.CircleImageView
import com.studilib.R
import java.util.Date
import java.util.Observable
import java.util.Observer
import kotlin.math.abs

/**
 * Implements Observer so that each ObservableTaskPlanningEvent started here reports to update, and
 * OnMapReadyCallback so that the MapView hands its GoogleMap to onMapReady.
 */
class PlanningEventCampusDetailActivity : MyAbstractActivity(), Observer, OnMapReadyCallback,
    FragmentEventCampusParticipants.IFragmentPopBackStack,
    EventCampusDetailAdapter.IEventCampusDetailListener {

    private lateinit var mBtParticipate: Button
    private lateinit var mBtNotParticipate: Button
    private lateinit var mAdapterFiles: EventCampusDetailAdapter
    private lateinit var mIvAddEventCalendar: View
    private lateinit var mTvSubscription: TextView
    private lateinit var mContainerAttendance: View
    private lateinit var mTvNbParticipants: TextView
    /**
     * Stays null until the detail response is parsed. Several methods use !! on it or its fields,
     * so they may only run after getEventData.
     */
    private var mEvent: EventCampus? = null
    /**
     * Set in bindDataToViews from the server ISO strings. showFragmentParticipants and the
     * calendar intent read these dates.
     */
    private var mStartDate: Date? = null
    private var mEndDate: Date? = null
    private lateinit var mTvDescription: TextView
    private lateinit var mTvDateEvent: TextView
    private lateinit var mTvTimeEvent: TextView
    private lateinit var mTvOwnerName: TextView
    private var mMap: GoogleMap? = null
    private lateinit var mIvOwnerEventPic: CircleImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvTextNbSeats: TextView
    /**
     * True while the participants fragment is on the back stack. onOptionsItemSelected then
     * ignores home instead of finishing the activity.
     */
    private var isFragmentEnable: Boolean = false
    private lateinit var mContainerNbParticipants: View
    private lateinit var mRecyclerFiles: RecyclerView
    private lateinit var mTvAddress: TextView
    /**
     * Local copy of the event's participants. Its size overwrites the event's participant count on
     * every bind, so local registrations show up at once.
     */
    private var mParticipants: ArrayList<User> = ArrayList()
    /**
     * Position of the event in the caller's list, sent back unchanged in the result intent.
     */
    private var mPosition: Int = 0
    /**
     * Defaults to 0 when the extra is missing. It is used for every request made from this screen.
     */
    private var mEventId: Int = 0
    private lateinit var mContainerAttachedfiles: View
    private var mListFiles: ArrayList<AttachedFile>? = null
    private lateinit var mContainerBtns: View
    private lateinit var mContainerTvSubscribe: View
    private lateinit var mContainerEvent: View
    private lateinit var mContainerMessage: View
    private lateinit var mProgress: ProgressBar
    private lateinit var mTvMessage: TextView
    private lateinit var mMapView: MapView
    /**
     * The MapView needs onCreate before any other lifecycle call, so lifecycle events are only
     * forwarded once bindDataToViews has created it.
     */
    private var mMapCreated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.planning_event_campus_detail_activity)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.GA_SCREEN_EVENT_DETAIL)

        bindViews()

        // Both extras fall back to 0 when absent.
        mPosition = intent.getIntExtra(ARG_PLANNING_EVENT_CAMPUS_POS, 0)
        mEventId = intent.getIntExtra(ARG_PLANNING_EVENT_CAMPUS_ID, 0)

        // The loading state stays visible until update receives the detail response or an error.
        showMessage(withMessage = true, withLoading = true, message = getString(R.string.chargement_en_cours))
        // The observer is attached right after construction, and the result later arrives in
        // update with EVENT_GET_CAMPUS_DETAIL as its argument.
        ObservableTaskPlanningEvent(this, ObservableTaskPlanningEvent.EVENT_GET_CAMPUS_DETAIL, mEventId, "").addObserver(this)

    }

    override fun onResume() {
        super.onResume()
        // Skipped until the first successful detail load has called mMapView.onCreate.
        if (mMapCreated) mMapView.onResume()
    }

    override fun onPause() {
        // Forwarded to the map before the activity itself pauses.
        if (mMapCreated) mMapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        if (mMapCreated) mMapView.onDestroy()
        super.onDestroy()
    }

    private fun bindViews() {
        mMapView = findViewById(R.id.event_map)
        mTvTitle = findViewById(R.id.title_event)
        mIvOwnerEventPic = findViewById(R.id.owner_event_pic)
        mTvOwnerName = findViewById(R.id.owner_live_name)
        mTvDateEvent = findViewById(R.id.date_live)
        mTvTimeEvent = findViewById(R.id.time_live)
        mTvDescription = findViewById(R.id.item_live_description)
        mBtParticipate = findViewById(R.id.bt_participate)
        mBtNotParticipate = findViewById(R.id.bt_not_participate)
        mTvTextNbSeats = findViewById(R.id.tv_seats)
        mRecyclerFiles = findViewById(R.id.recycler_attached_files)
        mIvAddEventCalendar = findViewById(R.id.add_event_calendar)
        mContainerNbParticipants = findViewById(R.id.container_nb_participants)
        mTvNbParticipants = findViewById(R.id.nb_participants)
        mContainerAttendance = findViewById(R.id.container_attendance)
        mTvAddress = findViewById(R.id.text_address)
        mContainerBtns = findViewById(R.id.container_participate_btns)
        mContainerTvSubscribe = findViewById(R.id.container_tv_subscription)
        mTvSubscription = findViewById(R.id.tv_subscription)
        mContainerEvent = findViewById(R.id.container_event)
        mContainerMessage = findViewById(R.id.container_message_list)
        mProgress = findViewById(R.id.progress_bar)
        mTvMessage = findViewById(R.id.tv_message_list)
        mContainerAttachedfiles = findViewById(R.id.container_attached_files)
    }

    /**
     * With withMessage false, the event container is shown and the message container hidden. With
     * true, only the message container is made visible and the event container's visibility is
     * left as it was. The text is set in both cases.
     */
    private fun showMessage(withMessage: Boolean, withLoading: Boolean, message: String) {
        if (!withMessage) {
            mContainerEvent.visibility = View.VISIBLE
            mContainerMessage.visibility = View.GONE
        } else {
            mContainerMessage.visibility = View.VISIBLE
        }

        if (!withLoading) {
            mProgress.visibility = View.GONE
        } else {
            mProgress.visibility = View.VISIBLE
        }

        mTvMessage.text = message
    }

    @SuppressLint("SetTextI18n")
    private fun bindDataToViews(fromParticipation: Boolean) {

        val currentDate = Date()

        // Keeps the seat count in step with local add and remove operations done by
        // participantToList.
        mEvent?.mParticipantsCount = mParticipants.size

        // UtilDate turns the server string into a millisecond timestamp string. toLong throws if
        // that string is not numeric.
        mStartDate = Date(UtilDate.getTimeStampStringFromIsoServer(mEvent?.mStartDate, applicationContext).toLong())
        mEndDate = Date(UtilDate.getTimeStampStringFromIsoServer(mEvent?.mEndDate, applicationContext).toLong())

        val startDateFormat: String = UtilDate.getShortFormater().format(mStartDate)
        val pattern = UtilDate.getHourFormater(this).format(mStartDate) + " - " +
                UtilDate.getHourFormater(this).format(mEndDate)

        mTvDateEvent.text = startDateFormat
        mTvTimeEvent.text = pattern
        mTvOwnerName.text = mEvent?.mHost?.mPseudo

        Glide.with(this)
            .load(mEvent?.mHost?.mUrlProfileImg)
            .into(mIvOwnerEventPic)

        mTvTitle.text = mEvent?.mTitle
        mTvAddress.text = getAddress()
        mTvDescription.text = mEvent?.mDescription

        // Worked example: 8 of 10 seats gives 80, which is orange; 10 of 10 gives 100, which is
        // red; 3 of 10 gives black. With a maximum of 0, Double division yields Infinity (red) or,
        // for 0/0, NaN, whose comparisons are false (black).
        val participants = mEvent!!.mParticipantsCount.toDouble()
        val participantsMax = mEvent!!.mParticipantsMax.toDouble()
        val percentUsedEvent = participants / participantsMax * 100

        if (percentUsedEvent >= 100) {
            mTvTextNbSeats.setTextColor(ContextCompat.getColor(this, R.color.red))
        } else if (percentUsedEvent >= 80) {
            mTvTextNbSeats.setTextColor(ContextCompat.getColor(this, R.color.progress_orange))
        } else {
            mTvTextNbSeats.setTextColor(ContextCompat.getColor(this, R.color.black))
        }
        mTvTextNbSeats.text = "${participants.toInt()} / ${participantsMax.toInt()}"


        // 86400000 ms is 24 hours. If the start is 3 hours away, the buttons are hidden and the
        // subscription text is shown unchanged. After the end date, the text becomes event_closed
        // and the calendar button goes. Otherwise the buttons show, and participate is enabled
        // only while the maximum exceeds the count.
        if (currentDate.before(mStartDate) && abs(mStartDate!!.time - currentDate.time) < 86400000) {
            //If toDay is before the event but less than one day.
            closeSubscription(true)
        } else if (currentDate.after(mEndDate)) {
            //If we are after the end date
            closeSubscription(true, true)
            mIvAddEventCalendar.visibility = View.GONE
        } else {
            closeSubscription(false)
            changeButtonColor(mBtParticipate, false, mEvent?.mParticipantsMax!! > mEvent?.mParticipantsCount!!)
            changeButtonColor(mBtNotParticipate, false)
        }

        // The user's recorded answer overrides the button styling from the date branch. This still
        // runs when the buttons are hidden, and a selected button ends up disabled.
        if (mEvent?.mParticipation != null && mEvent?.mParticipation?.mParticipation == 1) {
            // If current user registered
            changeButtonColor(mBtParticipate, true, mEvent?.mParticipantsMax!! > mEvent?.mParticipantsCount!!)
            changeButtonColor(mBtNotParticipate, false)
        } else if (mEvent?.mParticipation != null && mEvent?.mParticipation?.mParticipation == 0) {
            // If current user unsubscribed
            changeButtonColor(mBtParticipate, false, mEvent?.mParticipantsMax!! > mEvent?.mParticipantsCount!!)
            changeButtonColor(mBtNotParticipate, true)
        }

        // The plural form is picked from the list size, and the same number is passed as the
        // format argument.
        mTvNbParticipants.text = resources.getQuantityString(
            R.plurals.participants,
            mParticipants.size, mParticipants.size
        )

        // The count container is disabled when nobody participates, but the attendance container
        // stays clickable regardless.
        mContainerNbParticipants.isEnabled = mParticipants.size != 0
        // Listeners are set again on every bind, each replacing the previous one.
        mContainerNbParticipants.setOnClickListener { showFragmentParticipants() }
        mContainerAttendance.setOnClickListener { showFragmentParticipants() }

        mBtParticipate.setOnClickListener { onParticipationClick(true) }
        mBtNotParticipate.setOnClickListener { onParticipationClick(false) }

        mIvAddEventCalendar.setOnClickListener {
            Send_Ga_Timing.sendEvent(
                this,
                getString(R.string.GA_CATEGORY_EVENT),
                getString(R.string.GA_TIMING_EVENT_DETAIL),
                getString(R.string.GA_ACTION_CALENDAR)
            )

            // Opens the system calendar insert screen prefilled with the event times, title,
            // campus address and description, using request code 42.
            startActivityForResult(
                Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, mStartDate?.time)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, mEndDate?.time)
                    .putExtra(CalendarContract.Events.ALL_DAY, false)
                    .putExtra(CalendarContract.Events.TITLE, mEvent?.mTitle)
                    .putExtra(
                        CalendarContract.Events.EVENT_LOCATION,
                        "${mEvent?.mCampus?.mAddress}"
                    )
                    .putExtra(CalendarContract.Events.DESCRIPTION, mEvent?.mDescription),
                42
            )
        }

        // The adapter is rebuilt on every bind when files exist. With no files the container's
        // visibility is not touched here.
        mListFiles = mEvent?.mAttachedFiles
        if (mListFiles != null && mListFiles?.size != 0) {
            mContainerAttachedfiles.visibility = View.VISIBLE
            mAdapterFiles =
                EventCampusDetailAdapter(mListFiles!!, R.layout.item_files_event_campus_detail, this)
            mRecyclerFiles.layoutManager = LinearLayoutManager(this)
            mRecyclerFiles.adapter = mAdapterFiles
        }

        // The map is set up only on the first bind. Rebinds after a participation request pass
        // true, so onCreate and getMapAsync are not repeated. If the activity is already resumed,
        // its onResume has passed, so the map is resumed by hand.
        if (!fromParticipation) {
            mMapView.onCreate(null)
            mMapView.getMapAsync(this)
            mMapCreated = true
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mMapView.onResume()
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun getAddress(): String {
        // Throws if the campus or its address is missing. The complement line is included only
        // when it is neither null nor empty.
        val address = mEvent?.mCampus?.mAddress!!
        return if (address.mComplement != null && address.mComplement != "") {
            "${mEvent?.mCampus?.mName}\n" +
                    "${address.mAddress}\n" +
                    "${address.mComplement}\n" +
                    "${address.mPostal} ${address.mCity}"
        } else {
            "${mEvent?.mCampus?.mName}\n" +
                    "${address.mAddress}\n" +
                    "${address.mPostal} ${address.mCity}"
        }
    }

    /**
     * A selected button gets the primary fill, or grey when enable is false, and is always
     * disabled so the chosen answer cannot be sent twice. An unselected button gets the outline
     * style, with grey text when enable is false, and its enabled state follows enable.
     */
    private fun changeButtonColor(
        btn: Button,
        selected: Boolean,
        enable: Boolean = true
    ) {
        if (selected) {
            btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.primaryColor))
            btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))

            if (!enable) {
                btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.grey))
                btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.white))
            }

            btn.isEnabled = false
        } else {
            btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
            btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.primaryColor))

            if (!enable) {
                btn.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white))
                btn.setTextColor(ContextCompat.getColor(applicationContext, R.color.grey))
            }

            btn.isEnabled = enable
        }
    }

    /**
     * reset true hides the buttons while keeping their layout space (INVISIBLE) and shows the
     * subscription text. byDate also swaps that text to event_closed; without it the existing text
     * is kept.
     */
    private fun closeSubscription(reset: Boolean, byDate: Boolean = false) {
        if (reset) {
            if (byDate) {
                mTvSubscription.text = getString(R.string.event_closed)
            }
            mContainerBtns.visibility = View.INVISIBLE
            mContainerTvSubscribe.visibility = View.VISIBLE
        } else {
            mContainerBtns.visibility = View.VISIBLE
            mContainerTvSubscribe.visibility = View.INVISIBLE
        }
    }

    /**
     * Participation must go through the confirmation dialog first. Unregistering updates the
     * buttons right away, before the server answers, and handleErrorMessage restores them if the
     * request fails.
     */
    private fun onParticipationClick(isParticipate: Boolean) {
        when {
            isParticipate -> {
                showDialogConfirmInscription()
            }
            !isParticipate -> {
                changeButtonColor(mBtNotParticipate, true)
                changeButtonColor(mBtParticipate, false)

                Send_Ga_Timing.sendEvent(
                    this,
                    getString(R.string.GA_CATEGORY_EVENT),
                    getString(R.string.GA_TIMING_EVENT_DETAIL),
                    getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE)
                )
                ObservableTaskPlanningEvent(
                    this,
                    ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE,
                    mEventId,
                    ""
                ).addObserver(this)
            }
        }
    }

    /**
     * Compares the logged-in user's id with the event host's id.
     */
    override fun isUserEventOwner(): Boolean {
        return UserLMS.getInstance(this).mId == mEvent?.mHost?.mId
    }

    /**
     * The rules text toggles the checkbox, and the checkbox's change listener sets the confirm
     * button's enabled state, so confirming requires the box to be ticked. Tapping
     * dialog_container dismisses the dialog.
     */
    private fun showDialogConfirmInscription() {
        val dialog = Dialog(this, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_confirm_inscription)
        dialog.setCanceledOnTouchOutside(true)

        val checkBox = dialog.findViewById<CheckBox>(R.id.check_confirm)
        val confirmBtn = (dialog.findViewById(R.id.confirm) as Button)
        val chartRules = (dialog.findViewById(R.id.text_checkbox) as TextView)
        dialog.findViewById<View>(R.id.dialog_container).setOnClickListener { dialog.dismiss() }

        chartRules.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            confirmBtn.isEnabled = isChecked
        }

        confirmBtn.setOnClickListener {
            dialog.dismiss()
            Send_Ga_Timing.sendEvent(
                this,
                getString(R.string.GA_CATEGORY_EVENT),
                getString(R.string.GA_SCREEN_EVENT_DETAIL),
                getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE)
            )

            // The request result returns through update, which routes it to handleParticipation or
            // handleErrorMessage.
            ObservableTaskPlanningEvent(
                this,
                ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE,
                mEventId,
                ""
            ).addObserver(this)
        }

        dialog.show()
    }

    /**
     * Adds the participants fragment above this screen, passing the event id, the live participant
     * list and whether the event has ended. This needs mEvent and mEndDate, which bindDataToViews
     * sets before any click listener exists.
     */
    private fun showFragmentParticipants() {
        supportFragmentManager.beginTransaction().add(
            R.id.container_fragment, FragmentEventCampusParticipants.newInstance(
                mEvent?.mId!!, mParticipants, Date().after(mEndDate)
            )
        )
            .addToBackStack("ListParticipants").commit()

        isFragmentEnable = true
    }

    /**
     * Called when the participants fragment leaves the back stack. It restores the title and lets
     * home finish the activity again.
     */
    override fun onPopBackStack() {
        supportActionBar?.title = getString(R.string.GA_SCREEN_EVENT_DETAIL)
        isFragmentEnable = false
    }

    /**
     * Called once getMapAsync has delivered the map. setMapLocation then needs the campus
     * coordinates to be non-null.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        MapsInitializer.initialize(this)

        mMap = googleMap
        setMapLocation()
    }

    private fun setMapLocation() {
        val lat= mEvent?.mCampus?.mAddress?.mLat!!
        val lng= mEvent?.mCampus?.mAddress?.mLng!!

        // Centres the camera at zoom 10 on the campus coordinates and places a single marker
        // there.
        val sydney = LatLng(lat, lng)
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(sydney, 10f)
        )

        val mark = MarkerOptions().position(sydney)
        mMap?.addMarker(mark)
        mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
    }

    override fun getPageNameForAnalytics(): String {
        return getString(R.string.GA_SCREEN_EVENT_DETAIL)
    }


    /**
     * With no fragment open, home sends RESULT_OK with the position and participation value, which
     * is null if no answer was ever recorded, and finishes. With the fragment open it returns
     * false and leaves the event unhandled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Check the pressed icon
        return when {
            android.R.id.home == item.itemId && !isFragmentEnable -> {
                val intent = Intent()
                intent.putExtra(ARG_PLANNING_EVENT_CAMPUS_POS, mPosition)
                intent.putExtra(ARG_PLANNING_EVENT_CAMPUS_PARTICIPATION, mEvent?.mParticipation?.mParticipation)
                setResult(Activity.RESULT_OK, intent)
                finish()
                true
            }
            else -> false
        } //Destroy this activity
    }

    /**
     * Sets the same result as home before the default back handling, which also runs when a
     * fragment is on the back stack.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(ARG_PLANNING_EVENT_CAMPUS_POS, mPosition)
        intent.putExtra(ARG_PLANNING_EVENT_CAMPUS_PARTICIPATION, mEvent?.mParticipation?.mParticipation)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * Connection and user-data callbacks are required overrides with no behaviour on this screen.
     */
    override fun isConnected() {}

    override fun notConnected() {}

    override fun userDataUpdated() {}

    /**
     * The argument carries the request type, and its string form is parsed to Int. Any body
     * starting with {"ERROR": goes to handleErrorMessage; otherwise participation types and the
     * detail type are routed by type.
     */
    override fun update(o: Observable, arg: Any) {
        val result = (o as ObservableTaskPlanningEvent).getmResult()
        val type = arg.toString().toInt()

        when {
            !result.startsWith("{\"ERROR\":") -> {
                when (type) {
                    ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE,
                    ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE -> {
                        handleParticipation(result, type)
                    }
                    ObservableTaskPlanningEvent.EVENT_GET_CAMPUS_DETAIL -> {
                        getEventData(result)
                    }
                }
            }
            else -> handleErrorMessage(result, type)
        }
    }

    /**
     * Parses the event, hides the loading message, and copies the participants into a new list so
     * local edits do not change mEvent's list. It then binds with map creation.
     */
    private fun getEventData(result: String) {
        mEvent = Gson().fromJson(result, EventCampus::class.java)
        showMessage(withMessage = false, withLoading = false, message = "")
        mEvent?.mParticipants?.let {
            mParticipants = ArrayList(it)
        }
        bindDataToViews(false)
    }

    /**
     * A status object is created if the event has none. The list changes only when the state
     * actually changes, so a repeated answer adds no duplicate. For example, status 0 followed by
     * participate sets it to 1, adds the user, and the rebind shows the count one higher.
     */
    private fun handleParticipation(result: String, type: Int) {
        when (type) {
            ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE -> {
                if (mEvent?.mParticipation == null) {
                    mEvent?.mParticipation = ParticipationStatus()
                }

                if (mEvent?.mParticipation?.mParticipation != 1) {
                    mEvent?.mParticipation?.mParticipation = 1
                    participantToList(true)
                }

                changeButtonColor(mBtParticipate, true)
            }
            ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE -> {
                if (mEvent?.mParticipation == null) {
                    mEvent?.mParticipation = ParticipationStatus()
                }

                if (mEvent?.mParticipation?.mParticipation != 0) {
                    mEvent?.mParticipation?.mParticipation = 0
                    participantToList(false)
                }

                changeButtonColor(mBtNotParticipate, true)
            }
        }

        // Rebinds with true so seats, buttons and counts refresh without creating the map again.
        bindDataToViews(true)
    }

    /**
     * Unregistering removes the first entry whose id matches the current user, if any. Registering
     * appends a User built from the profile, and user.mId!! throws when the profile has no id.
     */
    private fun participantToList(register: Boolean = true) {
        val user = UserLMS.getInstance(this)

        if (!register) {
            mParticipants.firstOrNull { it.mId == user.mId }
                ?.let { mParticipants.remove(it) }

            return
        }

        mParticipants.add(
            User().apply {
                mPseudo = user.mPseudo
                mId = user.mId!!
                mPromotions = ArrayList(user.mPromotions)
                mUrlProfileImg = user.mProfilePicture
            }
        )
    }

    /**
     * Gson maps the response's ERROR key into message.
     */
    private class ErrorMessage {
        @SerializedName("ERROR")
        @Expose
        var message: String? = null
    }

    /**
     * If the event never loaded, the loading text is replaced by no_campus_event. The dialog shows
     * the server's message.
     */
    private fun handleErrorMessage(result: String, type: Int) {
        val message = Gson().fromJson(result, ErrorMessage::class.java)

        if (mEvent == null) {
            showMessage(withMessage = true, withLoading = false, message = getString(R.string.no_campus_event))
        }
        MaterialAlertDialogBuilder(this).setTitle(getString(R.string.error_try_later))
            .setMessage(message.message)
            .setCancelable(true)
            .setPositiveButton(
                getString(R.string.ok)
            ) { dialog, id -> dialog.cancel() }
            .create()
            .show()

        // Undoes the optimistic button state. For example, when unregistering fails while the user
        // is registered, participate is shown selected again and not-participate is reset.
        when (type) {
            ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE -> {
                if (mEvent?.mParticipation?.mParticipation == 1) {
                    changeButtonColor(mBtParticipate, true)
                }
                changeButtonColor(mBtNotParticipate, false)
            }
            ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE -> {
                if (mEvent?.mParticipation?.mParticipation == 0) {
                    changeButtonColor(mBtNotParticipate, true)
                }
                changeButtonColor(mBtParticipate, false)
            }
        }
    }

    /**
     * Intent extra keys used both to launch this screen and in the result it returns.
     */
    companion object {
        const val ARG_PLANNING_EVENT_CAMPUS_ID = "planning_event_campus_id"
        const val ARG_PLANNING_EVENT_CAMPUS_POS = "planning_event_campus_pos"
        const val ARG_PLANNING_EVENT_CAMPUS_PARTICIPATION = "planning_event_campus_participation"
    }
}
