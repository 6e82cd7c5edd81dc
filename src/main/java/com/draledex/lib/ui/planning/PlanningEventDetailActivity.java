/*
 * Shows the details of one planning event and lets the user set their attendance, add the event to
 * a device calendar, open its replay or join its live meeting. onCreate starts an asynchronous
 * detail request using the event id from the intent. Every server call is an
 * ObservableTaskPlanningEvent observed by this activity, and update() dispatches each reply on the
 * request code passed as its argument. The detail reply fills mLiveDetailed, which initViews and
 * updateViews read. updateViews then requests the meeting state, and a positive state reveals a
 * Join button whose reply opens LiveActivity; liveIsOnline can reveal the same button when the
 * matching live goes online.
 */
package com.draledex.lib.ui.planning;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.live.LiveDetailed;
import com.draledex.lib.data.live.ParticipationStatus;
import com.draledex.lib.ui.live.FragmentLiveView;
import com.draledex.lib.ui.live.LiveActivity;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class PlanningEventDetailActivity extends MyAbstractActivity implements Observer, MyAbstractActivity.SignalRLiveListener {

    /**
     * Log tag kept at 23 characters, the tag length limit that older Android versions enforce.
     */
    private static final java.lang.String TAG = "PlanningEventDetailActi";

    public static final String ARG_PLANNING_EVENT = "planning_event";
    /**
     * Intent extra holding the numeric event id; onCreate reads it with a default of 0 when it is
     * absent.
     */
    public static final String ARG_PLANNING_EVENT_ID = "planning_event_id";

    /**
     * Null until onCreateOptionsMenu runs, so initViews and liveIsOnline check it before changing
     * its visibility.
     */
    private MenuItem mCalendarMenuItem;
    private SimpleDateFormat mEventDF;
    /**
     * Event data parsed from the detail reply, null until that reply arrives; participation
     * replies then change its status in place.
     */
    private LiveDetailed mLiveDetailed;
    /**
     * The attendance buttons, bound to codes 1 (participate), 3 (maybe) and 0 (not participating);
     * updateViews highlights the one matching the current status.
     */
    private Button mBtParticipate, mBtPerhapsParticipate, mBtNotParticipate;
    private Button mButtonJoin;
    /**
     * Container of the three attendance buttons, hidden once the event has ended or its meeting is
     * open.
     */
    private View mVisibilityParticipateChoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEventDF = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(),
                "EEEE dd MMMM"), Locale.getDefault());
        mEventDF.setTimeZone(UtilDate.getCurrentServerTimezone(getApplicationContext()));

        setContentView(R.layout.planning_event_detail_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("\u00c9v\u00e9nement");

        // With no id extra the detail request is still sent, using id 0.
        int planningEventId = getIntent().getIntExtra(ARG_PLANNING_EVENT_ID, 0);

        // The private field has not been assigned yet in a new instance, so in practice the views
        // are built by update() when the detail reply arrives.
        if (mLiveDetailed != null) {
            initViews();
        }
        // 303: fetch the event details
        new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_GET_DETAIL, planningEventId, null).addObserver(this);

        // The exact value "will_participate_event" posts code "1"; any other value, including
        // null, posts "0". This request runs alongside the detail request, so if its reply arrives
        // first, update() drops it because mLiveDetailed is still null.
        if (getIntent().hasExtra("will_participate_event_value")) {
            // 300: post the participation choice
            if (getIntent().getStringExtra("will_participate_event_value") != null && getIntent().getStringExtra("will_participate_event_value").equals("will_participate_event")) {
                new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_PARTICIPATE, planningEventId, "1").addObserver(this);
            } else{
                new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_PARTICIPATE, planningEventId, "0").addObserver(this);
            }
        }
    }

    /**
     * Swaps the loading indicator for the event content and binds every field from mLiveDetailed.
     * It needs mLiveDetailed and its host to be non-null.
     */
    private void initViews() {
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        findViewById(R.id.tv_currently_loading).setVisibility(View.GONE);
        findViewById(R.id.planning_event_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_event_title)).setText(mLiveDetailed.mTitle);


        // Each date goes from the server ISO string to a millisecond timestamp string, then to a
        // Long, and is then formatted twice, as day and month and as hour. The four strings fill
        // the "from … at …" and "to … at …" templates.
        String startDateDayMonth = String.valueOf(UtilDate.getShortFormater().format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mStartDate, getApplicationContext()))));
        String startDateHour = String.valueOf(UtilDate.getHourFormater(getApplicationContext()).format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mStartDate, getApplicationContext()))));
        String endDateDayMonth = String.valueOf(UtilDate.getShortFormater().format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mEndDate, getApplicationContext()))));
        String endDateHour = String.valueOf(UtilDate.getHourFormater(getApplicationContext()).format(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mEndDate, getApplicationContext()))));

        ((TextView) findViewById(R.id.tv_event_date_begin)).setText(String.format(getString(R.string.from_date_at_hour), startDateDayMonth, startDateHour));
        ((TextView) findViewById(R.id.tv_event_date_end)).setText(String.format(getString(R.string.to_date_at_hour), endDateDayMonth, endDateHour));
        ((TextView) findViewById(R.id.tv_event_owner)).setText(String.format(getString(R.string.organized_by), mLiveDetailed.mHost.mPseudo));
        ((TextView) findViewById(R.id.tv_users_list)).setText(String.format(getString(R.string.ils_participent_levenement),
                String.valueOf(mLiveDetailed.mParticipatingUsers == null ? 0 : mLiveDetailed.mParticipatingUsers.size())));

        mButtonJoin = findViewById(R.id.btn_join_live);

        mBtParticipate = findViewById(R.id.bt_participate);
        mBtPerhapsParticipate = findViewById(R.id.bt_perhaps_participate);
        mBtNotParticipate = findViewById(R.id.bt_not_participate);
        mVisibilityParticipateChoice = findViewById(R.id.ll_event_actions);

        TextView tvEventDescription = findViewById(R.id.tv_event_description);
        // Only an exact empty string gets the grey centred placeholder. A null description takes
        // the else branch, and TextView shows null as empty text.
        if ("".equals(mLiveDetailed.mDescription)) {
            tvEventDescription.setText(R.string.no_description);
            tvEventDescription.setGravity(Gravity.CENTER_HORIZONTAL);
            tvEventDescription.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else {
            tvEventDescription.setText(mLiveDetailed.mDescription);
        }

        // An event whose end timestamp is earlier than the current time counts as past. Its
        // attendance choices become INVISIBLE, which keeps their layout space, and the replay
        // button is shown instead. That button works only when the replay URL is non-empty;
        // otherwise it is relabelled and disabled.
        if (Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(mLiveDetailed.mEndDate, getApplicationContext())) < Calendar.getInstance().getTimeInMillis()) {
            mVisibilityParticipateChoice.setVisibility(View.INVISIBLE);
            Button tvEventUrl = findViewById(R.id.bt_event_url);
            tvEventUrl.setVisibility(View.VISIBLE);
            if (mLiveDetailed.mReplayUrl != null && !"".equals(mLiveDetailed.mReplayUrl)) {
                tvEventUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), LiveActivity.class);
                        intent.putExtra("url_to_load", mLiveDetailed.mReplayUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
            } else {
                tvEventUrl.setText(getString(R.string.replay_not_available));
                tvEventUrl.setEnabled(false);
            }
        } else {

            // Each attendance button sends an analytics event and then posts its code as a string.
            // update() parses that posted string back into the new status, so these values must
            // stay integers matching the checks in updateViews.
            mBtParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send_Ga_Timing.sendEvent(PlanningEventDetailActivity.this, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_DETAIL), getString(R.string.GA_TIMING_LIVE_PARTICIPATE));

                    ObservableTaskPlanningEvent participationTask = new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_PARTICIPATE, mLiveDetailed.mId, "1");
                    participationTask.addObserver(PlanningEventDetailActivity.this);
                }
            });

            mBtPerhapsParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send_Ga_Timing.sendEvent(PlanningEventDetailActivity.this, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_DETAIL), getString(R.string.GA_TIMING_LIVE_MAYBE));

                    ObservableTaskPlanningEvent participationTask = new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_PARTICIPATE, mLiveDetailed.mId, "3");
                    participationTask.addObserver(PlanningEventDetailActivity.this);
                }
            });

            mBtNotParticipate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Send_Ga_Timing.sendEvent(PlanningEventDetailActivity.this, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_DETAIL), getString(R.string.GA_TIMING_LIVE_NOT_PARTICIPATE));

                    ObservableTaskPlanningEvent participationTask = new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_PARTICIPATE, mLiveDetailed.mId, "0");
                    participationTask.addObserver(PlanningEventDetailActivity.this);
                }
            });
        }

        // The calendar option is offered only for an event that has neither started nor ended. If
        // the menu is created after this point, onCreateOptionsMenu leaves the item hidden.
        if (mCalendarMenuItem != null) {
            mCalendarMenuItem.setVisible(!FragmentLiveView.isLiveStarted(mLiveDetailed) && !FragmentLiveView.isLiveEnded(mLiveDetailed));
        }
        // updateViews ends by requesting the meeting state, so every initViews call and every
        // accepted participation reply triggers a fresh state request.
        updateViews();
    }

    @Override
    protected void  onResume(){
        super.onResume();
        // The listener is registered on each resume so that liveIsOnline callbacks reach this
        // screen.
        setSignalRLiveListener(PlanningEventDetailActivity.this);
    }

    /**
     * Refreshes the organiser and participant count, then highlights the current participation.
     * The matching button gets white text on the primary colour and the others the reverse; for
     * example, status 3 fills only the maybe button. With no status, the button colours are left
     * unchanged.
     */
    private void updateViews() {
        ((TextView) findViewById(R.id.tv_event_owner)).setText(String.format(getString(R.string.organized_by), mLiveDetailed.mHost.mPseudo));
        ((TextView) findViewById(R.id.tv_users_list)).setText(String.format(getString(R.string.ils_participent_levenement),
                String.valueOf(mLiveDetailed.mParticipatingUsers == null ? 0 : mLiveDetailed.mParticipatingUsers.size())));

        int primaryColor = ContextCompat.getColor(getApplicationContext(), R.color.primaryColor);
        int white = ContextCompat.getColor(getApplicationContext(), R.color.white);

        if (mLiveDetailed.mParticipation != null && mLiveDetailed.mParticipation.mParticipation != null) {
            mBtParticipate.setTextColor(1 == mLiveDetailed.mParticipation.mParticipation ? white : primaryColor);
            mBtParticipate.setBackgroundColor(1 == mLiveDetailed.mParticipation.mParticipation ? primaryColor : white);

            mBtPerhapsParticipate.setTextColor(3 == mLiveDetailed.mParticipation.mParticipation ? white : primaryColor);
            mBtPerhapsParticipate.setBackgroundColor(3 == mLiveDetailed.mParticipation.mParticipation ? primaryColor : white);

            mBtNotParticipate.setTextColor(0 == mLiveDetailed.mParticipation.mParticipation ? white : primaryColor);
            mBtNotParticipate.setBackgroundColor(0 == mLiveDetailed.mParticipation.mParticipation ? primaryColor : white);
        }

        getStateMeeting();
    }

    private void getStateMeeting() {
        // The body is built by concatenation from the server URL and the numeric id, giving
        // {"server" : "<url>", "eventId":<id>}. update() handles the reply under the meeting-state
        // code.
        String dataToPost = "{\"server\" : \""+ mLiveDetailed.mServerUrl +"\", \"eventId\":"+ mLiveDetailed.mId+"}";
        ObservableTaskPlanningEvent stateTask = new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_GET_STATE_MEETING, mLiveDetailed.mId, dataToPost);
        stateTask.addObserver(this);
    }

    private void joinMeeting() {
        // Sends the same body as the state request; the reply under the join code carries the URL
        // to load.
        String dataToPost = "{\"server\" : \""+ mLiveDetailed.mServerUrl +"\", \"eventId\":"+ mLiveDetailed.mId+"}";
        ObservableTaskPlanningEvent joinTask = new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_JOIN_MEETING, mLiveDetailed.mId, dataToPost);
        joinTask.addObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.planning_event, menu);
        // The calendar item starts hidden, and initViews decides its visibility once the event
        // data is known.
        mCalendarMenuItem = menu.findItem(R.id.action_add_to_calendar);
        mCalendarMenuItem.setVisible(false);
        return true;
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_EVENT_DETAIL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the calendar editor through ACTION_EDIT with the event item MIME type, so the
        // calendar app prefills the title, description and times. A missing date is sent as 0. A
        // ParseException from the timestamp conversion is only logged, and the item is still
        // reported as handled.
        if (item.getItemId() == R.id.action_add_to_calendar) {
            if (mLiveDetailed == null) {
                return false;
            }
            try {
                Intent calendarIntent = new Intent(Intent.ACTION_EDIT);
                calendarIntent.setType("vnd.android.cursor.item/event");

                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, (mLiveDetailed.mStartDate != null) ? UtilDate.getTimeStampFromIsoServer(mLiveDetailed.mStartDate, this) : 0L);
                calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (mLiveDetailed.mEndDate != null) ? UtilDate.getTimeStampFromIsoServer(mLiveDetailed.mEndDate, this) : 0L);
                calendarIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
                calendarIntent.putExtra(CalendarContract.Events.TITLE, mLiveDetailed.mTitle);
                calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, mLiveDetailed.mDescription);

                startActivity(calendarIntent);
            } catch (ParseException e) {
                Log.e(TAG, "EXCEPTION: onOptionsItemSelected() - Failed to add event to calendar -> Exception raised : " + e.getMessage());
                e.printStackTrace();
            }
            return true;
        } else if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void update(Observable o, Object arg) {

        // Replies can arrive after the screen is closed, so they are ignored once the activity is
        // finishing or destroyed, before any view is touched.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        MyLogs.e(getLocalClassName() + " - " + "Update called");

        // The cast holds because every observer registration in this class is on an
        // ObservableTaskPlanningEvent.
        String result = ((ObservableTaskPlanningEvent)o).getmResult();
        // Any result containing this text ends the update here for every request code except 303,
        // whose error branch below reports it.
        if(result.contains("Connexion impossible") && ObservableTaskPlanningEvent.EVENT_GET_DETAIL != (Integer) arg)
            return;

        Integer code = (Integer) arg;

        // 304: meeting state, 305: meeting link, 303: event details, otherwise participation update
        if(ObservableTaskPlanningEvent.EVENT_GET_STATE_MEETING == code) {
            // An error, "null" or "false" state leaves Join hidden. "false" also replaces its
            // listener with one that does nothing, so a Join wired earlier stops acting.
            if (result.startsWith("{\"ERROR\":\"") || "null".equals(result) || "false".equals(result)) {
                if("false".equals(result)){
                    mButtonJoin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {}
                    });
                }
            } else {
                // Any 304 response that is not an error, not "null" and not "false" is taken to mean
                // the meeting is open: show Join and hide both the replay button and the participation
                // choices.
                mButtonJoin.setVisibility(View.VISIBLE);
                // The replay button may have been shown by initViews for a past event; it is
                // removed so that only Join remains.
                if(findViewById(R.id.bt_event_url).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.bt_event_url).setVisibility(View.GONE);
                }
                mVisibilityParticipateChoice.setVisibility(View.GONE);
                mButtonJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinMeeting();
                    }
                });
            }
        } else if(ObservableTaskPlanningEvent.EVENT_JOIN_MEETING == code) {
            // The join reply is treated as a quoted JSON string: the substring drops the first and
            // last characters, so a reply of "abc" in quotes yields abc.
            if(!result.startsWith("{\"ERROR\":\"")) {
                Intent intent = new Intent(getApplicationContext(), LiveActivity.class);
                String mUrl = result.substring(1, result.length() - 1);
                intent.putExtra("url_to_load", mUrl);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            if (!result.startsWith("{\"ERROR\":\"")) {
                if (ObservableTaskPlanningEvent.EVENT_GET_DETAIL == code) {
                    // Gson maps the reply's fields onto LiveDetailed, and initViews then builds
                    // the screen from it; another detail reply would rebuild it the same way.
                    mLiveDetailed = new Gson().fromJson(result, LiveDetailed.class);
                    initViews();
                } else {
                    // The participation reply body itself is not used. The new status is the code
                    // this task posted, read back with getmDataToPost, and it is dropped if the
                    // details have not loaded yet.
                    if(mLiveDetailed != null) {
                        if (mLiveDetailed.mParticipation == null) {
                            mLiveDetailed.mParticipation = new ParticipationStatus();
                        }
                        mLiveDetailed.mParticipation.mParticipation = Integer.parseInt(((AbstractObservableTask) o).getmDataToPost());
                        updateViews();
                    }
                }
            } else {
                // Only a failed detail request shows the error text and a dialog; failed
                // participation, state or join requests are silently ignored. The dialog message
                // depends on an exact match with the connectivity error text, and the inherited
                // warning flag suppresses the dialog.
                if (ObservableTaskPlanningEvent.EVENT_GET_DETAIL == code) {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_currently_loading)).setText(R.string.error_getting_live);
                    if(!mIsWarnedAboutConnectivityDialog && !isFinishing() ) {
                        new MaterialAlertDialogBuilder(this)
                                .setMessage(result.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}") ? R.string.dialog_message_no_network : R.string.essayez_plus_tard)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            }
        }
    }

    @Override
    public void isConnected(){
    }

    @Override
    public void notConnected(){
    }

    @Override
    public void liveIsOnline(int liveId){

        if (mLiveDetailed != null && mLiveDetailed.mId == liveId) {
            if(mCalendarMenuItem != null) {
                mCalendarMenuItem.setVisible(false);
            }

            runOnUiThread(() -> {
                mButtonJoin.setVisibility(View.VISIBLE);
                mVisibilityParticipateChoice.setVisibility(View.GONE);
                mButtonJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinMeeting();
                    }
                });
            });
        }
    }

    @Override
    public void userDataUpdated() {

    }
}
