/*
 * Shows a list of campus events that the user can narrow to past or upcoming events, by a title
 * search or by campus, and join or leave. On creation it sends a fetch request and registers
 * itself as observer; update() receives each request's result and sends it to parsing,
 * participation handling or an error dialog. Parsed data lives in mEventsContainer, and mList
 * holds the currently filtered subset that the adapter displays. Every filter rebuilds mList on a
 * background thread while the RecyclerView has no adapter, then attaches a new adapter on the UI
 * thread. Participation changes patch the matching item in mList in place and refresh only that
 * row.
 */
package com.draledex.lib.ui.eventCampus

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent
import com.draledex.lib.data.event.EventCampus
import com.draledex.lib.data.event.EventCampusContainer
import com.draledex.lib.data.live.ParticipationStatus
import com.draledex.lib.data.provider.User
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity
import com.studilib.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

/**
 * Fragment listing all events
 */
class EventCampusFragment : MyAbstractFragment(), EventCampusAdapter.IEventCampusListener, Observer {

    /**
     * Parses each event's end date in the default locale and time zone. SimpleDateFormat is not
     * thread-safe and the filters run on background threads, so every parse is wrapped in
     * synchronized(mParser).
     */
    private val mParser =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())

    private var mAdapter: EventCampusAdapter? = null
    /**
     * The filtered events the adapter shows, rebuilt in place by filterByType and its callers.
     * Adapter positions index into this list, not into the full event list.
     */
    private var mList = ArrayList<EventCampus>()
    /**
     * Full parsed server response, null until getAllCampus finishes. Every filter starts again
     * from its mEvents, so earlier filtering loses no data.
     */
    private var mEventsContainer: EventCampusContainer? = null

    // View
    private lateinit var mRecyclerView: RecyclerView
    private var mLinearLayoutManager: LinearLayoutManager? = null

    // Views for filters
    private lateinit var mBtEventToCome: RadioButton
    private lateinit var mBtEventPast: RadioButton

    // Search
    private var mTypeFilter = EVENT_TYPE.EVENT_TO_COME
    /**
     * Toggle flags that record whether the search bar and the place spinner are shown. Each button
     * click flips its flag after it starts the matching slide animation.
     */
    private var isSearchDisplayed = false
    private lateinit var mSearchButton: ImageView
    private lateinit var mSearchBar: EditText
    private lateinit var mContainerSearchBar: View
    private lateinit var mClearSearchView: View

    // Places spinner
    private lateinit var mContainerPlaceSearch: View
    private lateinit var mSpinnerPlaces: Spinner
    private lateinit var mSearchPlaceButton: ImageView
    private var isSearchPlaceDisplayed = false
    /**
     * Spinner position last handled. Position 0 is the all-events entry, so this value also means
     * "no place filter".
     */
    private var mSelectedPlacePos = 0

    // Message
    private lateinit var mTvMessage: TextView
    private lateinit var mContainerMessage: View
    private lateinit var mProgress: ProgressBar

    /**
     * Lifecycle
     */

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The adapter is built on a fresh mList. The first-run information dialog is checked
        // before the views are looked up.
        val view = inflater.inflate(R.layout.fragment_event_campus, container, false)!!
        mList = ArrayList()
        mLinearLayoutManager = LinearLayoutManager(activity)

        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        val firtEvent = preferences.getBoolean(SP_KEY_FIRST_EVENT_OPEN, true)
        if (firtEvent) showDialogInformation()

        // Views
        mRecyclerView = view.findViewById(R.id.recycler_view)
        mBtEventToCome = view.findViewById(R.id.btn_filter_to_come)
        mBtEventPast = view.findViewById(R.id.btn_filter_futur)

        // Search views
        mSearchBar = view.findViewById(R.id.event_search_bar)
        mSearchButton = view.findViewById(R.id.search_button)
        mContainerPlaceSearch = view.findViewById(R.id.container_search_place)
        mSpinnerPlaces = view.findViewById(R.id.places_spinner)
        mSearchPlaceButton = view.findViewById(R.id.search_place_button)
        mContainerSearchBar = view.findViewById(R.id.container_search_bar)
        mClearSearchView = view.findViewById(R.id.clear_searchview)

        // Others
        mProgress = view.findViewById(R.id.progress_bar)
        mContainerMessage = view.findViewById(R.id.container_message_list)
        mTvMessage = view.findViewById(R.id.tv_message_list)

        // Set adapter
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = mLinearLayoutManager
        mAdapter = EventCampusAdapter(mList, mContext, this)
        // The place spinner container starts invisible. onSearchPlaceButtonClicked fades it in
        // later.
        mContainerPlaceSearch.alpha = 0f
        mRecyclerView.adapter = mAdapter
        // Clears the map of a row when it is recycled, so a reused row does not keep an old map.
        mRecyclerView.setRecyclerListener(mRecycleListener)

        // Clicks
        mBtEventToCome.setOnClickListener { onTabClicked(EVENT_TYPE.EVENT_TO_COME) }
        mBtEventPast.setOnClickListener { onTabClicked(EVENT_TYPE.EVENT_PAST) }
        mClearSearchView.setOnClickListener { onSearchButtonClicked() }
        mSearchPlaceButton.setOnClickListener { onSearchPlaceButtonClicked() }
        mSearchButton.setOnClickListener { onSearchButtonClicked() }
        // On "done" click on keyboard
        mSearchBar.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                filterWithSearchView(mSearchBar.text.toString())
                onSearchButtonClicked()
                true
            }
            else false
        }

        val loadingMessage = getString(R.string.chargement_en_cours)
        // The loading message stays visible until getAllCampus or an error result replaces it.
        showMessage(true, true, loadingMessage)

        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_EVENT), getString(R.string.GA_TIMING_EVENT_LIST), getString(R.string.GA_TIMING_GET_EVENT_LIST))
        // Request type 312: get all events
        ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENT_GET_CAMPUS, 0, "").addObserver(this)

        return view
    }

    override fun getTitle(): String = getString(R.string.event)
    override fun getPageNameForAnalytics(): String = getString(R.string.event)


    /**
     * View handling
     */

    private fun onTabClicked(type: EVENT_TYPE) {
        // Detaches the adapter before the background filter clears and refills mList. This keeps
        // the RecyclerView from reading the list while it changes. A new adapter is attached in
        // resetAdapter.
        mRecyclerView.adapter = null
        mAdapter = null
        mTypeFilter = type

        doAsync {
            synchronized(mList) { filterByType() }
            uiThread {
                resetAdapter()
                manageViewState()
                // Switching tabs drops any place filter. The spinner is reset to the all-events
                // entry without firing its listener, and mSelectedPlacePos is set to match.
                mSelectedPlacePos = 0
                mSpinnerPlaces.setSelection(0, false)
            }
        }
    }

    private fun showKeyboard(show: Boolean) {
        if (show) {
            mSearchBar.requestFocus()
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mSearchBar, InputMethodManager.SHOW_IMPLICIT)
        } else {
            mSearchBar.clearFocus()
            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(mSearchBar.windowToken, 0)
        }
    }

    /**
     * show controls the message container and withLoading controls the progress bar,
     * independently. The text is set in every case, so hiding calls pass an empty string.
     */
    private fun showMessage(show: Boolean, withLoading: Boolean, message: String ) {
        // Manage message container
        if (!show) mContainerMessage.visibility = View.GONE
        else mContainerMessage.visibility = View.VISIBLE
        // Manage loading container
        if (!withLoading) mProgress.visibility = View.GONE
        else mProgress.visibility = View.VISIBLE
        mTvMessage.text = message
    }

    private fun showDialogInformation() {
        // The flag is written before the dialog is shown, so the information dialog appears only
        // on the first open, even if the user leaves without pressing confirm.
        val editor = PreferenceManager.getDefaultSharedPreferences(activity).edit()
        editor.putBoolean(SP_KEY_FIRST_EVENT_OPEN, false).apply()

        val dialog = Dialog(activity as Context, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_event_campus_information)

        val confirm = dialog.findViewById<Button>(R.id.confirm)
        confirm.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Asks for an explicit checkbox confirmation before sending the participate request for
     * eventId. The checkbox listener enables the confirm button only while the box is checked.
     * Tapping the label text also toggles the box, and tapping the outer container dismisses the
     * dialog.
     */
    private fun showDialogConfirmInscription(eventId: Int) {
        val dialog = Dialog(activity as Context, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_confirm_inscription)
        dialog.setCanceledOnTouchOutside(true)

        val checkBox : CheckBox = dialog.findViewById(R.id.check_confirm)
        val confirm : Button = dialog.findViewById(R.id.confirm)
        val text: TextView = dialog.findViewById(R.id.text_checkbox)
        val container : View = dialog.findViewById(R.id.dialog_container)

        container.setOnClickListener { dialog.dismiss() }
        text.setOnClickListener { checkBox.isChecked = !checkBox.isChecked }
        checkBox.setOnCheckedChangeListener { _, b -> confirm.isEnabled = b }
        confirm.setOnClickListener {
            dialog.dismiss()
            Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_EVENT), getString(R.string.GA_TIMING_EVENT_LIST), getString(R.string.GA_TIMING_GET_EVENT_LIST))
            // Request type 313: participate
            ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE, eventId, "").addObserver(this)
        }

        dialog.show()
    }

    /**
     * Builds the spinner entries: the all-events string first, then each distinct campus name in
     * first-seen order. For campuses named A, B, A the entries are [all-events, A, B]. The
     * all-events entry must stay at position 0, because filterByPlace and mSelectedPlacePos depend
     * on it.
     */
    private fun createSpinner() {
        // Create spinnerPlaces data
        val places = ArrayList<String>()
        places.add(getString(R.string.all_event))
        mEventsContainer?.mCampuses?.let {
            for (campus in it) {
                if (!isAlreadyInList(places, campus.mName)) {
                    places.add(campus.mName)
                }
            }
        }
        places.toArray()
        // Add values
        val adapter = ArrayAdapter(activity as Context, R.layout.simple_lone_text_view, places.toArray())
        adapter.setDropDownViewResource(R.layout.simple_lone_text_view)
        mSpinnerPlaces.adapter = adapter
        mSpinnerPlaces.setSelection(0, false)
        mSpinnerPlaces.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, pos: Int, l: Long) {
                // Ignores a selection of the position already handled. This keeps the programmatic
                // setSelection(0, false) calls from starting a useless filter pass.
                if (pos == mSelectedPlacePos) return
                mSelectedPlacePos = pos
                val selectedName = adapterView.getItemAtPosition(pos).toString()
                filterByPlace(selectedName)
                onSearchPlaceButtonClicked()
            }
            override fun onNothingSelected(adapterView: AdapterView<*>) { }
        }
    }

    private fun isAlreadyInList(list: ArrayList<String>, elem : String) : Boolean {
        for ( i in list) {
            if (i == elem) return true
        }
        return false
    }

    /**
     * Toggles the search bar: it slides down by its own height and fades in with the keyboard
     * shown, or slides back and fades out with the keyboard hidden. The text field is cleared in
     * both directions.
     */
    private fun onSearchButtonClicked() {
        mSearchBar.text.clear()
        // Show the search bar if hidden, hide it otherwise
        if (!isSearchDisplayed) {
            showKeyboard(true)
            mContainerSearchBar.animate().translationY(mContainerSearchBar.height.toFloat()).alpha(1f)
        }
        else {
            showKeyboard(false)
            mContainerSearchBar.animate().translationY(0f).alpha(0f)
        }
        isSearchDisplayed = !isSearchDisplayed
    }

    private fun onSearchPlaceButtonClicked() {
        // Press feedback: the icon shrinks to 80% over 100 ms, then grows back to full size in the
        // end action.
        mSearchPlaceButton.animate().setDuration(100).scaleX(0.8f).scaleY(0.8f).withEndAction {
            mSearchPlaceButton.animate().setDuration(100).scaleX(1f).scaleY(1f)
        }

        // Show the places spinner if hidden, hide it otherwise
        if (!isSearchPlaceDisplayed) {
            mContainerPlaceSearch.animate().translationY(mContainerPlaceSearch.height.toFloat()).alpha(1f)
            // Below API 21 the container is brought to the front, so the container slides in above
            // its sibling views, not behind them.
            if (Build.VERSION.SDK_INT < 21) mContainerPlaceSearch.bringToFront()
        }
        else { mContainerPlaceSearch.animate().translationY(0f).alpha(0f) }
        isSearchPlaceDisplayed = !isSearchPlaceDisplayed
    }


    /**
     * Handle filters/search/results
     */

    private fun filterByType() {
        // Rebuilds mList from the full event list for the current tab. Callers hold the mList lock
        // and run it off the UI thread.
        mList.clear()
        when(mTypeFilter) {
            EVENT_TYPE.EVENT_PAST -> filterPastEvent()
            EVENT_TYPE.EVENT_TO_COME -> filterEventToCome()
        }
    }

    /**
     * Refreshes the adapter and the empty-list message, then shows a completion Snackbar only
     * while the fragment has an activity.
     */
    private fun onFinishedSearch() {
        mAdapter?.notifyDataSetChanged()
        manageViewState()
        activity?.run {
            Snackbar.make(activity!!.findViewById(R.id.id_toolbar_container), R.string.recherche_termine, Snackbar.LENGTH_LONG).show()
        }
    }

    private fun resetAdapter() {
        mAdapter = EventCampusAdapter(mList, mContext, this)
        mRecyclerView.adapter = mAdapter
    }

    private fun manageViewState() {
        // An empty result shows the no-event message without a progress bar. Otherwise the message
        // area is hidden.
        if (mList.size == 0) showMessage(true, false, getString(R.string.no_campus_event))
        else showMessage(false, false, "")
    }

    /**
     * Keeps events whose end date is strictly before now. An event ending at the exact current
     * millisecond goes into neither tab.
     */
    private fun filterPastEvent() {
        mList.clear()
        val today = Date()
        mEventsContainer?.mEvents?.let {
            for (event in it) {
                val eventEnd = synchronized(mParser) { mParser.parse(event.mEndDate) }
                if (today.after(eventEnd)) mList.add(event)
            }
        }
    }

    /**
     * Keeps events whose end date is still ahead. An event that started earlier but has not ended
     * counts as upcoming.
     */
    private fun filterEventToCome() {
        mList.clear()
        val today = Date()
        mEventsContainer?.mEvents?.let {
            for (event in it) {
                val eventEnd = synchronized(mParser) { mParser.parse(event.mEndDate) }
                if (today.before(eventEnd)) mList.add(event)
            }
        }
    }

    /**
     * Filter and manage results
     */

    private fun filterWithSearchView(query: String) {
        val loadingMessage = getString(R.string.chargement_en_cours)
        showMessage(true, true, loadingMessage)

        mRecyclerView.adapter = null
        mAdapter = null

        doAsync {
            synchronized(mList) {
            filterByType()
            // Example: the query "conf" keeps a title such as "Tech Conference", because the match
            // ignores case.
            if (query.isNotEmpty()) {
                // Keep events whose title contains the query
                val filterList = ArrayList<EventCampus>()
                mList.forEach {
                    if (it.mTitle.contains(query, ignoreCase = true))
                        filterList.add(it)
                }
                mList.clear()
                mList.addAll(filterList)
            }
            }
            uiThread {
                resetAdapter()
                onFinishedSearch()
            }
        }
    }

    /**
     * Applies a campus filter on top of the current tab filter. The all-events entry skips the
     * filter, and any other entry keeps only events whose linked campus has exactly that name.
     */
    private fun filterByPlace(place: String) {
        val loadingMessage = getString(R.string.chargement_en_cours)
        showMessage(true, true, loadingMessage)

        mRecyclerView.adapter = null
        mAdapter = null

        doAsync {
            synchronized(mList) {
            filterByType()
            // Compares against the same string resource that createSpinner put at position 0.
            if (place != getString(R.string.all_event)) {
                val placeEventList = ArrayList<EventCampus>()
                mList.forEach {
                    if (it.mCampus.mName == place) placeEventList.add(it)
                }
                mList.clear()
                mList.addAll(placeEventList)
            }
            }
            uiThread {
                resetAdapter()
                onFinishedSearch()
            }
        }
    }

    /**
     * Clicks and interface/data manage
     */

    companion object {
        enum class EVENT_TYPE {
            EVENT_PAST, EVENT_TO_COME
        }

        /**
         * Request code for the detail screen. onActivityResult checks for it to pick out its own
         * result.
         */
        const val REQUEST_DETAIL_CODE = 4242

        /**
         * Creates a new instance of the fragment.
         */
        fun newInstance(): EventCampusFragment {
            val args = Bundle()
            val fragment = EventCampusFragment()
            fragment.arguments = args
            return fragment
        }

        const val SP_KEY_FIRST_EVENT_OPEN = "first_event_open"
    }

    /**
     * Runs for each row the RecyclerView recycles. It clears any markers on the row's map and sets
     * the map type to none.
     */
    private val mRecycleListener = RecyclerView.RecyclerListener { holder ->
        val mapHolder = holder as EventCampusHolder
        if (mapHolder.mMap != null) {
            mapHolder.mMap!!.clear()
            mapHolder.mMap!!.mapType = GoogleMap.MAP_TYPE_NONE
        }
    }

    /**
     * position indexes the filtered mList. Joining goes through the confirmation dialog. Leaving
     * sends the request at once, without a dialog.
     */
    override fun onParticipationClick(participation: Boolean, position: Int) {
        val event = mList[position]
        if (participation) { showDialogConfirmInscription(event.mId) }
        else if (!participation) {
            Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_EVENT), getString(R.string.GA_TIMING_EVENT_LIST), getString(R.string.GA_TIMING_EVENT_NOT_PARTICIPATE))
            // Request type 314: unsubscribe
            ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE, event.mId, "").addObserver(this)
        }
    }

    /**
     * Looks up a participant in the user map that getAllCampus filled from the server response.
     */
    override fun getUserFromId(id: Int): User = mEventsContainer?.mapUser?.get(id)!!
    override fun getAllViews(v: View?) {}

    override fun isConnected() { }
    override fun notConnected() { }

    /**
     * Listener for event click
     *
     * @param position of event clicked
     * @param eventId
     */
    override fun onEventClicked(position: Int, eventId: Int) {
        val intent = Intent(activity, PlanningEventCampusDetailActivity::class.java)
        intent.putExtra("planning_event_campus_id", eventId)
        intent.putExtra("planning_event_campus_pos", position)
        startActivityForResult(intent, REQUEST_DETAIL_CODE)
    }

    /**
     * Detail handling
     */

    /**
     * Add event in calendar
     */
    override fun onAddEventToCalendarIntent(intent: Intent, requestCode: Int) {
        // Started from the activity, not from the fragment, so Android delivers this result to the
        // activity's onActivityResult and not to this fragment's.
        activity?.startActivityForResult(intent, requestCode)
    }

    /**
     * A successful return from the detail screen carries the row position and a participation
     * flag. Only these values are used, and no request is sent from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_DETAIL_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val position = data!!.getIntExtra("planning_event_campus_pos", 0)
                val participation = data.getIntExtra("planning_event_campus_participation", 0)
                refreshParticipationInList(position, participation)
            }
        }
    }

    /**
     * Maps the flag from the detail screen onto the request types handleParticipation understands.
     * 1 means participating, and any other value means not participating.
     */
    private fun refreshParticipationInList(position: Int, participation: Int) {
        val type = if (participation == 1) ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE else ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE
        handleParticipation(type, "", position)
    }

    /**
     * Handle return of requests
     *
     * @param observable of request
     * @param data type of request
     */
    override fun update(observable: Observable?, data: Any?) {
        val task = observable as ObservableTaskPlanningEvent
        val result = task.getmResult()
        val typeOfRequest = data.toString().toInt()
        val eventId = task.getmId()

        // A response starting with an ERROR key goes to the error handler. A detached fragment
        // takes the same path, and handleErrorMessage returns at once in that case, so the result
        // is dropped.
        if (result.startsWith(("{\"ERROR\":")) || !isAdded) {
            /* Result may be a json error */
            handleErrorMessage(result, typeOfRequest, eventId)

        } else {
            when (typeOfRequest) {
                ObservableTaskPlanningEvent.EVENT_GET_CAMPUS -> getAllCampus(result)
                ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE, ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE -> handleParticipation(typeOfRequest, eventId)
                else -> {}
            }
        }
    }

    /**
     * Participation button handling
     */
    private fun handleParticipation(type: Int, eventId: String, eventPosition: Int = -1) {
        var position = eventPosition

        // Do nothing if not data in list
        if(mList.isEmpty()) return

        // Find event
        var actionEvent: EventCampus? = null
        if (position == -1) {
            // The loop does not stop at a match, so if ids repeat, the last matching event wins.
            for (i in 0 until mList.size) {
                if (mList[i].mId.toString() == eventId) {
                    actionEvent = mList[i]
                    position = i
                }
            }
        } else {
            if (position >= mList.size) return
            actionEvent = mList[position]
        }

        // Modify Participation status & participation count
        if (type == ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE) {
            // Example: status 0 and count 10, then participate, gives status 1 and count 11. If
            // the status is already 1, nothing changes, so a repeated result is not counted twice.
            if (actionEvent?.mParticipation == null) actionEvent?.mParticipation = ParticipationStatus()
            val status = actionEvent?.mParticipation?.mParticipation
            if (status != 1) {
                // Update event participation status
                actionEvent?.mParticipation?.mParticipation = 1
                actionEvent?.mParticipantsCount = actionEvent?.mParticipantsCount?.plus(1)
            }
        } else if (type == ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_DO_NOT_PARTICIPATE) {
            // Example: status 1 and count 11, then leave, gives status 0 and count 10. Any other
            // non-zero status is reset to 0 without changing the count. A status already at 0 is
            // left alone.
            if (actionEvent?.mParticipation == null) actionEvent?.mParticipation = ParticipationStatus()
            val isParticipating = actionEvent?.mParticipation?.mParticipation
            if (isParticipating != 0) {
                // Manage event participation status
                actionEvent?.mParticipation?.mParticipation = 0
                // Only a user who was taking part frees a seat.
                if (isParticipating == 1) actionEvent?.mParticipantsCount = actionEvent?.mParticipantsCount?.minus(1)
            }
        }

        // Update UI
        mAdapter?.notifyItemChanged(position)
    }

    /**
     * Get data for list
     *
     * @param result
     */
     private fun getAllCampus(result: String) {
        // Parsing and linking run on a background thread. Only the view work goes back to the UI
        // thread.
        doAsync {

            // The container is replaced as a whole. Each later filter reads this new value.
            mEventsContainer = Gson().fromJson(result, EventCampusContainer::class.java)

            if (mEventsContainer != null) {
                // Place id link to every event
                if (mEventsContainer?.mEvents != null) {
                    // Links each event to the campus whose id equals its mCampusId. This makes
                    // mCampus available to the place filter and to the spinner names.
                    for (event in mEventsContainer!!.mEvents!!) {
                        // Place id link to every event
                        if (mEventsContainer?.mCampuses != null) {
                            for (campus in mEventsContainer!!.mCampuses!!) {
                                if (event.mCampusId == campus.mId) {
                                    event.mCampus = campus
                                }
                            }
                        }
                    }
                }

                // Manage users
                for (user in mEventsContainer!!.mUsers!!) {
                    mEventsContainer?.mapUser?.put(user.mId, user)
                }
                // Clean
                mEventsContainer?.mUsers = null

                uiThread {
                    showMessage(false, false, "")
                    createSpinner()
                    // Init list with all campus event, the adapter detached as in onTabClicked
                    mRecyclerView.adapter = null
                    mAdapter = null
                    doAsync {
                        synchronized(mList) { filterByType() }
                        uiThread {
                            resetAdapter()
                            onFinishedSearch()
                        }
                    }
                }
            }
        }
    }

    /**
     * Gson target for an error response. It maps the ERROR key to message.
     */
    private class ErrorMessage {
        @SerializedName("ERROR")
        @Expose
        var message: String? = null
    }

    /**
     * Shows the server error in a dialog. It returns at once when the fragment is not attached or
     * has no context.
     */
    private fun handleErrorMessage(result : String, type: Int, eventId: String) {
        if (!isAdded || context == null) return

        val builder = MaterialAlertDialogBuilder(requireContext())
                .setTitle(getString(R.string.error_try_later))

        /* Display server error message or custom message if server message is too "brut" */
        val msg = Gson().fromJson(result, ErrorMessage::class.java)
        when {
            // Too brut message from server, display something better
            msg.message == " Erreur interne, fichier non trouvé." ->
                builder.setMessage(getString(R.string.subscription_close_explain))
                        .setCancelable(true)
            // Default
            else ->
                builder.setMessage(msg.message).setCancelable(true)
        }
        builder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> dialog.cancel() }
                .create().show()

        // If error occurred when participate, manage participationCount
        if (type == ObservableTaskPlanningEvent.EVENT_POST_CAMPUS_PARTICIPATE) {
            // Find event
            var position = 0
            var actionEvent: EventCampus? = null
            for (i in 0 until mList.size) {
                if (mList[i].mId.toString() == eventId ) {
                    actionEvent = mList[i]
                    position = i
                }
            }

            actionEvent?.mParticipantsCount = actionEvent?.mParticipantsMax
            mAdapter?.notifyItemChanged(position)
        }
    }
}
