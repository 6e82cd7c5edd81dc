/*
 * Shows a grid of lives fetched from the server and narrows it by time category, parcours,
 * matière, free text and three scope checkboxes. Fetch requests are created in onViewCreated, on
 * swipe refresh and on scope clicks, and each reports back through update, which hands the JSON to
 * asyncFilHeavylList. That method merges the lives into mMapLives under lock1 on a background
 * thread, sorts them latest start first, publishes a new mSaveLives and then calls filterNow on
 * the main thread. filterNow chooses a time list by mLiveType, applies the spinner, search and
 * scope filters and fills LiveAdapter's mAdapterLivesList. Cards bound by the adapter send
 * participation, favourite, join and meeting-state requests whose results also come back to
 * update.
 */
package com.draledex.lib.ui.live;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.CalendarContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.draledex.lib.MyApplication;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.live.Live;
import com.draledex.lib.data.live.LivesContainer;
import com.draledex.lib.data.live.ParticipationStatus;
import com.draledex.lib.data.planning.Event;
import com.draledex.lib.data.planning.EventCalendar;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.UtilDate;
import com.draledex.lib.utils.UtilityCalendar;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.view.CircleImageView;
import com.studilib.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

public class FragmentLiveView extends MyAbstractFragment implements Observer, MyAbstractActivity.SignalRLiveListener {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. filterFutur uses it to find lives that start within the
     * next 24 hours.
     */
    private static final long DAY_IN_MIILISEC = 24 * 60 * 60 * 1000;
    /**
     * Key used both for the newInstance argument and for the value written in onSaveInstanceState.
     */
    private static final String SAVE_STATE_LIVE_TYPE = "live_type";
    /**
     * Time category that filterNow and filterByType switch on. onCreateView resets it to LIVE_DAY,
     * and onViewCreated overwrites it from saved state when there is one.
     */
    public int mLiveType = FragmentLivesType.LIVE_DAY;
    /**
     * Latest merged container. The background merge replaces the whole reference, its mLives is
     * sorted latest start first, and its mapUser maps an owner id to a User.
     */
    private LivesContainer mSaveLives = new LivesContainer();
    /**
     * Every live merged so far, keyed by mId. Swipe refresh is the only place that clears it, and
     * a later response's copy of an id replaces the earlier one.
     */
    HashMap<Integer,Live> mMapLives = new HashMap<>();
    private RecyclerView mRecycler;
    private LiveAdapter mRecyclerAdapter;
    private Context mContext;
    /**
     * Calendar entries that eventInCalendar matches against. The calendar insert result clears it.
     */
    private ArrayList<EventCalendar> mCalendarEvents = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefresh;
    private EditText mSearchLive;
    /**
     * Reads ISO timestamps with milliseconds in the server time zone. The adapter is given this
     * same instance.
     */
    private SimpleDateFormat mParser;
    /**
     * Today's day of year and year in the server time zone. They are captured once in onCreateView
     * and stay fixed until the view is recreated, and filterDay and filterFutur compare end dates
     * against them.
     */
    private int mServerDay;
    private int mCurrentYear;
    /**
     * Scratch calendar in the server time zone. filterDay and filterFutur set its time once per
     * live, so it ends up holding the last live read.
     */
    private Calendar mCalendarTimezoneServer;
    private FloatingActionButton mFilter;
    private View mContainerFilter;
    private View mContainerFilterSelection;
    private TextView mFilterVisisibility;
    private RadioButton mBtnToday;
    private RadioButton mBtnFutur;
    private RadioButton mBtnReplay;
    private RadioButton mBtnFav;
    private Spinner mSpinnerParcours;
    private Spinner mSpinnerMatiere;
    /**
     * The four lists below form two parallel pairs: index i of a title list matches index i of its
     * id list, and index 0 is always the placeholder with id "-1".
     */
    private final ArrayList<String> mParcoursList = new ArrayList<>();
    private final ArrayList<String> mParcoursIdList = new ArrayList<>();
    private final ArrayList<String> mMatiereList = new ArrayList<>();
    private final ArrayList<String> mMatiereIdList = new ArrayList<>();
    /**
     * Either empty, meaning no filter, or "title;id". filterNow parses the part after ';' as an
     * Integer and writeFilterContent shows the part before it, so "Algebra;57" filters on 57 and
     * displays "Algebra".
     */
    private String mParcoursFilter = "";
    private String mMatiereFilter = "";
    /**
     * Cursor over the local parcours rows. It stays open after initSpinnerParcours because
     * initSpinnerMatiere and the parcours spinner listener move through it again. Cursor row p−1
     * matches spinner position p because of the placeholder at 0.
     */
    private Cursor mAllPArcours;
    private ArrayAdapter<String> mSpinnerAdapterParcours;
    private ArrayAdapter<String> mSpinnerAdapterMatiere;
    private CheckBox mFilterMine;
    private CheckBox mFilterSchool;
    private CheckBox mFilterAll;
    /**
     * Set when a school or all response arrives. From then on, ticking that box only refilters the
     * data already held instead of fetching again.
     */
    private boolean mSchoolRetreived = false;
    private boolean mAllRetreived = false;
    private ImageView mRemoveAllFilters;
    /**
     * Latest merge task. It is cancelled before a new merge starts, on swipe refresh and in
     * onSaveInstanceState.
     */
    private AsyncTask<Void,Void,Void> mTask;
    /**
     * Held by the merge while it reads and rewrites mMapLives and mSaveLives, and by swipe refresh
     * while it empties them.
     */
    private final Object lock1 = new Object();
    /**
     * Each flag turns false after the first callback of its spinner, so only that initial
     * automatic selection filters without the toast.
     */
    private boolean mFirstSpinnerParcoursAutoSelection = true; // to not trigger search on start
    private boolean mFirstSpinnerMatiereAutoSelection = true; // to not trigger search on start

    /**
     * Stores the requested live type in the fragment arguments under SAVE_STATE_LIVE_TYPE.
     */
    public static FragmentLiveView newInstance(int typeLive){
        Bundle b = new Bundle();
        b.putInt(SAVE_STATE_LIVE_TYPE,typeLive);
        FragmentLiveView f = new FragmentLiveView();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_view,container,false);
        mContext = getActivity();
        mCalendarEvents = new ArrayList<>();
        // The pattern carries no zone. The server time zone set on the next line decides which
        // instant each string maps to.
        mParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        mParser.setTimeZone(UtilDate.getCurrentServerTimezone(mContext));
        mCalendarTimezoneServer = Calendar.getInstance();
        mCalendarTimezoneServer.setTimeZone(UtilDate.getCurrentServerTimezone(mContext));
        mServerDay =  mCalendarTimezoneServer.get(Calendar.DAY_OF_YEAR);
        mCurrentYear =  mCalendarTimezoneServer.get(Calendar.YEAR);
        mLiveType = FragmentLivesType.LIVE_DAY;
        SegmentedGroup segmented = view.findViewById(R.id.segmented_group);
        int colorPrimary = ContextCompat.getColor(mContext,R.color.primaryColor);
        segmented.setTintColor(colorPrimary);
        mSearchLive = view.findViewById(R.id.live_search_item);
        mSwipeRefresh = view.findViewById(R.id.swipe_container_wall);
        mContainerFilter = view.findViewById(R.id.scroll_container_filter);
        mSpinnerParcours = view.findViewById(R.id.live_filter_by_parcours);
        mSpinnerMatiere = view.findViewById(R.id.live_filter_by_matiere);
        mRecycler =  view.findViewById(R.id.live_list);
        mFilterVisisibility = view.findViewById(R.id.tv_current_filter);
        mBtnToday = view.findViewById(R.id.btn_filter_today);
        mBtnFutur = view.findViewById(R.id.btn_filter_futur);
        mBtnReplay = view.findViewById(R.id.btn_filter_replay);
        mBtnFav = view.findViewById(R.id.btn_filter_favorite);
        mFilter = view.findViewById(R.id.filter_live);
        mRemoveAllFilters = view.findViewById(R.id.iv_remove_all_filters);
        mContainerFilterSelection = view.findViewById(R.id.filter_view_visibility);
        mFilterMine = view.findViewById(R.id.box_filter_mine);
        mFilterSchool = view.findViewById(R.id.box_filter_shool);
        mFilterAll = view.findViewById(R.id.box_filter_all);

        // The text watcher filters on every keystroke, by text only. The editor listener handles
        // the DONE key.
        mSearchLive.addTextChangedListener(getTextWatcher());
        mSearchLive.setOnEditorActionListener(getEditorListener());
        setClickActionForSegmentedGroup();
        setSwipeRefreshAction();
        // Read and write calendar access are requested together with code 42. handleEventCalendar
        // checks write permission on every bind, so calendar buttons appear once access is granted
        // and the cards are bound again.
        int writeCalendarPermissionState = ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_CALENDAR);
        if (writeCalendarPermissionState != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR},42);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int columns;
        switch (getResources().getString(R.string.device_size)) {
            case "medium-land":
            case "large-land":
                columns = 3;
                break;
            case "small-land":
            case "medium":
            case "large":
                columns = 2;
                break;
            case "small":
                columns = 1;
                break;
            default:
                columns = 0;
                break;
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext,columns);
        mRecycler.setLayoutManager(gridLayoutManager);
        // Spinner listeners are installed here and call filterNow, which returns at once while
        // mRecyclerAdapter is still null.
        handleFilterElements(view);
        // mSaveLives is still the empty container created with the fragment, so the adapter starts
        // with an empty list and its constructor hides the recycler.
        mRecyclerAdapter = new LiveAdapter(filterDay(), mParser);
        mRecycler.setAdapter(mRecyclerAdapter);
        // The spinner keeps turning until filterNow clears it after the first response has been
        // merged.
        mSwipeRefresh.setRefreshing(true);
        ObservableTaskPlanningEvent taskGetMyLives = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENTS_GET_MINE, 0, "");
        taskGetMyLives.addObserver(this);
        // Restores the category written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mLiveType = savedInstanceState.getInt(SAVE_STATE_LIVE_TYPE);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()){
            mTask.cancel(true);
        }
        outState.putInt(SAVE_STATE_LIVE_TYPE,mLiveType);
    }

    /**
     * Pulling down empties every list and fetches again for each checked scope. Lives from scopes
     * that are no longer checked therefore drop out of mMapLives.
     */
    private void setSwipeRefreshAction() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing only happens while some scope box is checked. The running merge is
                // cancelled first and the two collections are emptied under lock1, so a merge does
                // not copy from them halfway through the clearing.
                if (oneCheckboxIsChecked()) {
                    if (mRecyclerAdapter != null) {
                        if (mSaveLives.mLives != null) {
                            if (mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()){
                                mTask.cancel(true);
                            }
                            synchronized (lock1) {
                                mSaveLives.mLives.clear();
                                mMapLives.clear();
                            }
                        }
                        // The displayed list is cleared even when mSaveLives.mLives is null, so
                        // the grid empties at once while the new requests are pending.
                        mRecyclerAdapter.mAdapterLivesList.clear();
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                }
                // One request is made per checked box. Each response is merged into the same map
                // and refilters the list, so with two boxes checked the grid is rebuilt twice.
                if (mFilterMine.isChecked()) {
                    ObservableTaskPlanningEvent taskGetMyLives = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENTS_GET_MINE, 0, "");
                    taskGetMyLives.addObserver(FragmentLiveView.this);
                }
                if (mFilterSchool.isChecked()) {
                    ObservableTaskPlanningEvent taskGetSchoolLives = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENTS_GET_SCHOOL, 0, "");
                    taskGetSchoolLives.addObserver(FragmentLiveView.this);
                }
                if (mFilterAll.isChecked()) {
                    ObservableTaskPlanningEvent taskGetAllLives = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENTS_GET_ALL, 0, "");
                    taskGetAllLives.addObserver(FragmentLiveView.this);
                }
                // The spinner stays on until a merged response reaches filterNow.
                mSwipeRefresh.setRefreshing(true);

            }
        });
    }


    /**
     * Wires the three scope checkboxes. At least one always stays checked, because unchecking the
     * last one checks "mine" again.
     */
    private void setClickActionForSegmentedGroup() {

        mFilterMine.setOnClickListener((v) -> {
            if (!oneCheckboxIsChecked()){
                mFilterMine.setChecked(true);
            }
            filterNow(false);
        });

        // The negated flag is passed, so school and all lives are fetched on the first check only.
        // Later checks just refilter.
        mFilterSchool.setOnClickListener((v) -> filterSchoolOrAllAction(ObservableTaskPlanningEvent.EVENTS_GET_SCHOOL, !mSchoolRetreived, ((CheckBox) v).isChecked()));
        mFilterAll.setOnClickListener((v) -> filterSchoolOrAllAction(ObservableTaskPlanningEvent.EVENTS_GET_ALL, !mAllRetreived, ((CheckBox) v).isChecked()));
    }

    /**
     * value is the request kind and checked is the box's new state. retreived receives the
     * negation of the matching flag, so it is true while that scope has not been fetched yet. A
     * first check sends the request. Any other click refilters the data already held, and
     * isLiveInsideFormationFilter then hides or shows that scope's lives.
     */
    private void filterSchoolOrAllAction(int value, boolean retreived, boolean checked) {
        if (oneCheckboxIsChecked()) {
            if (checked && retreived) {
                    ObservableTaskPlanningEvent taskSchool = new ObservableTaskPlanningEvent(mContext, value, 0, "");
                    taskSchool.addObserver(FragmentLiveView.this);
                mSwipeRefresh.setRefreshing(true);

            } else {
                filterNow(false);
            }
        } else {
            // The last box was just unchecked, so "mine" is ticked again before refiltering.
            mFilterMine.setChecked(true);
            filterNow(false);
        }
    }

    /**
     * True when any of the three scope boxes is ticked.
     */
    private boolean oneCheckboxIsChecked() {
        return mFilterMine.isChecked() || mFilterSchool.isChecked() || mFilterAll.isChecked();
    }


    /**
     * The adapters wrap the title lists directly. initSpinnerParcours and initSpinnerMatiere
     * therefore refill those lists in place and call notifyDataSetChanged rather than building new
     * adapters.
     */
    public void setSpinnerAdapter() {
        // create parcours adapter
        mSpinnerAdapterParcours = new ArrayAdapter<>(mContext, R.layout.spinner_item,mParcoursList);
        // create matiere adapter
        mSpinnerAdapterMatiere = new ArrayAdapter<>(mContext, R.layout.spinner_item,mMatiereList);

        //SPINNER PARCOURS
        mSpinnerAdapterParcours.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterParcours.setNotifyOnChange(true);
        mSpinnerParcours.setAdapter(mSpinnerAdapterParcours);
        //SPINNER MATIERE
        mSpinnerAdapterMatiere.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterMatiere.setNotifyOnChange(true);
        mSpinnerMatiere.setAdapter(mSpinnerAdapterMatiere);
    }

    /**
     * Initialize the spinner with the list of parcours
     */
    private void initSpinnerParcours() {
        // Each refill starts from the placeholder at index 0 with id "-1". The real parcours
        // follow in cursor order, so spinner position p maps to cursor row p−1.
        mParcoursList.clear();
        mParcoursIdList.clear();
        mParcoursIdList.add("-1");
        mParcoursList.add("Par parcours");
        mAllPArcours = getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, null, null, null, null);
        if (mAllPArcours != null) {
            // With zero or one local parcours there is nothing to choose. For example, one row
            // gives the placeholder plus one entry, and the spinner is hidden.
            if ( 1 >= mAllPArcours.getCount()){
                mSpinnerParcours.setVisibility(View.GONE);
            }
            if (mAllPArcours.moveToFirst()) {
                do {
                    // The row's _ID is resolved through getParcoursFromDBId, and the id list
                    // receives p.mId rather than _ID. The parcours filter therefore compares that
                    // id, while the matière lookups work from _ID.
                    Parcours p = Parcours.ParcoursM.getParcoursFromDBId(mContext, mAllPArcours.getString(mAllPArcours.getColumnIndex(BaseColumns._ID)));
                    mParcoursList.add(p.mTitle);
                    mParcoursIdList.add(p.mId);

                } while (mAllPArcours.moveToNext());
            }
        }
        mSpinnerAdapterParcours.notifyDataSetChanged();
    }


    /**
     * to initalize subject in for a specifc parcours
     *
     * @param parcoursId parcoursId to load matieres fors
     */
    private void initSpinnerMatiere(final String parcoursId) {
    // remove old datas
        mMatiereList.clear();
        mMatiereIdList.clear();
        // create default value
        mMatiereIdList.add("-1");
        mMatiereList.add(getString(R.string.par_matiere));
        if (parcoursId != null && !("-1".equals(parcoursId))) {
            fillMatiereLists(parcoursId);
        } else {
            // moveToFirst rewinds the shared cursor and the loop leaves it past the end. The
            // spinner listener therefore repositions it with moveToPosition before reading.
            if (mAllPArcours.moveToFirst()) {
                do { // load all subject for all parcours of this user
                    fillMatiereLists(mAllPArcours.getString(mAllPArcours.getColumnIndex(BaseColumns._ID)));
                } while (mAllPArcours.moveToNext());
            }
        }
        mSpinnerAdapterMatiere.notifyDataSetChanged();
    }

    /**
     * use cursor to fill the list of matiere for the current parcours
     * @param parcoursId original parcours ID
     */
    private void fillMatiereLists(final String parcoursId) {
        // Appends each row's matiere_title and matiere_id to the two parallel lists in the order
        // the cursor returns them, then closes the cursor.
        Cursor c = Matiere.Matieres.getCursorFromParentOrderByOrder(mContext, parcoursId);
        if (c.moveToFirst()) {
            do {
                mMatiereList.add(c.getString(c.getColumnIndex("matiere_title")));
                mMatiereIdList.add(c.getString(c.getColumnIndex("matiere_id")));
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Handle all views to apply filter
     *
     * @param view view to find elements
     */
    private void handleFilterElements(final View view) {
        // Set listener for buttons
        mBtnToday.setOnClickListener(v -> {
            mLiveType = FragmentLivesType.LIVE_DAY;
            filterNow(false);
            hideFilterAnimation();
        });

        mBtnReplay.setOnClickListener(v -> {
            mLiveType = FragmentLivesType.LIVE_IN_REPLAY;
            filterNow(false);
            hideFilterAnimation();
        });

        mBtnFav.setOnClickListener(v -> {
            mLiveType = FragmentLivesType.LIVE_FAVORITE;
            filterNow(false);
            hideFilterAnimation();
        });

        mBtnFutur.setOnClickListener(v -> {
            mLiveType = FragmentLivesType.LIVE_IN_FUTUR;
            filterNow(false);
            hideFilterAnimation();
        });

        // Cancel only closes the panel. Every filter already chosen stays in force.
        Button clearFilters = view.findViewById(R.id.cancel_filtering);
        clearFilters.setOnClickListener(v -> hideFilterAnimation());

        // for the spinner
        handleSpinnerItemSelection();
        // AdapterSetting
        setSpinnerAdapter();
        // fill the spinner
        initSpinnerParcours();
        // Index 0 is always the "-1" placeholder, so the matière spinner starts with the subjects
        // of every parcours.
        initSpinnerMatiere(mParcoursIdList.get(0));
        //  set listener for filter view
        handleFloatingViewFilters(view);
        // remove filter
        removeFiltersBtnAction();

        // listener for searchBar
        mSearchLive.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs the full filterNow with its completion toast. Returning
                // false for other actions leaves them to the default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    filterNow(true);
                    hideFilterAnimation();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * tell the adapter to update the datas
     */
    public void filterNow(boolean showToastFilterOk) {
        // Does nothing before onViewCreated has created the adapter.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.mAdapterLivesList.clear();
            mRecyclerAdapter.notifyDataSetChanged();
            ArrayList<Live> events;
            switch (mLiveType) {
                case FragmentLivesType.LIVE_IN_REPLAY:
                    events = filterReplay();
                    break;
                case FragmentLivesType.LIVE_IN_FUTUR:
                    events = filterFutur();
                    break;
                case FragmentLivesType.LIVE_FAVORITE:
                    events = filterFavorite();
                    break;
                case FragmentLivesType.LIVE_DAY:
                default:
                    events = filterDay();
                    break;
            }

            // An empty filter string becomes −1, which disables that filter. Otherwise the id
            // after ';' is read, so "Math;12" gives 12.
            Integer matiere = mMatiereFilter.isEmpty() ? -1 : Integer.valueOf(mMatiereFilter.split(";")[1]);
            Integer parcours = mParcoursFilter.isEmpty() ? -1 : Integer.valueOf(mParcoursFilter.split(";")[1]);
            // A new list replaces the one cleared above. Any other holder of the old list keeps an
            // empty one.
            mRecyclerAdapter.mAdapterLivesList = new ArrayList<>();

            long totalTime =System.currentTimeMillis();
            // A live is kept only when all four checks pass: attached to the chosen parcours, its
            // mMatiereIdList contains the chosen matière, the search text is found, and its
            // mType's scope box is ticked.
            for (Live live : events) {
                if ((-1 == parcours || (null != live.mParcours && live.isAttachedToParcours(parcours))) &&
                        (-1 == matiere || (null != live.mMatiereIdList && live.mMatiereIdList.contains(matiere))) &&
                        isLiveContainingFilter(mSearchLive.getText().toString(), live) &&
                        isLiveInsideFormationFilter(live.mType) ) {
                    mRecyclerAdapter.mAdapterLivesList.add(live);
                    // Milliseconds elapsed since the loop started, logged after each kept live and
                    // again after the loop.
                    MyLogs.e("EACH LOOP ="+(System.currentTimeMillis()-totalTime));
                }
            }
            MyLogs.e("THE EVIL ="+(System.currentTimeMillis()-totalTime));
            // With no match the grid is hidden rather than shown empty.
            if (mRecyclerAdapter.mAdapterLivesList.size() == 0) {
                mRecycler.setVisibility(View.GONE);
            } else {
                mRecycler.setVisibility(View.VISIBLE);
            }
            // The banner is rewritten from the same filter state used above, before the grid is
            // redrawn.
            writeFilterContent();
            mSwipeRefresh.setRefreshing(false);
            mRecyclerAdapter.notifyDataSetChanged();
            if (showToastFilterOk) {
                Toast.makeText(mContext, R.string.recherche_termine, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Joins title, description and owner pseudo without separators and tests a case-insensitive
     * substring. For example, title "Intro" and description "Java" give "introjava", so "ojav"
     * matches across the join. An empty filter accepts every live, and an owner missing from
     * mapUser adds nothing.
     */
    private boolean isLiveContainingFilter(String filter, Live event) {
        if (filter.isEmpty()) return true;
        String stream = "";
        if (event.mTitle != null) {
            stream += event.mTitle;
        }
        if (event.mDescription != null) {
            stream +=  event.mDescription;
        }
        User u = mSaveLives.mapUser.get(event.mOwnerUserId);
        if (u != null && u.mPseudo != null) {
            stream +=  u.mPseudo;
        }
        return stream.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * check if the live if inside the formation to show the results
     *
     * @param importance type of the live
     * @return result
     */
    private boolean isLiveInsideFormationFilter(int importance) {
        boolean checkFilter = true;

        // type 0 : "my formation" filter
        checkFilter &= (0 == importance && mFilterMine.isChecked())
                // type 1 : "my school" filter
                || (1 == importance && mFilterSchool.isChecked())
                // type 2 : "all" filter
                || (2 == importance && mFilterAll.isChecked());

        return checkFilter;
    }

    /**
     * Restores the defaults: the day list, only "mine" ticked, no spinner selection and no search
     * text. It then refilters with the toast and closes the panel.
     */
    private void removeFiltersBtnAction() {
        mRemoveAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mLiveType = FragmentLivesType.LIVE_DAY;
                mRemoveAllFilters.setVisibility(View.GONE);
                mContainerFilterSelection.setVisibility(View.GONE);
                mFilterVisisibility.setText("");
                mFilterVisisibility.setVisibility(View.GONE);
                mParcoursFilter = "";
                mMatiereFilter = "";
                // The search text is emptied before filterNow so that the search check accepts
                // every live.
                mSearchLive.setText("");
                // remove filters selection
                mBtnToday.setChecked(true);
                mFilterMine.setChecked(true);
                mFilterSchool.setChecked(false);
                mFilterAll.setChecked(false);
                // remove selection spinners
                mSpinnerParcours.setSelection(0);
                mSpinnerMatiere.setSelection(0);
                // apply filter
                filterNow(true);
                hideFilterAnimation();
            }
        });
    }

    /**
     * Builds "parcours | matière | search | " and then appends the ticked scope labels without
     * separators. A trailing "| " is cut when no scope label follows.
     */
    private void writeFilterContent() {
        // init string
        StringBuilder builder = new StringBuilder();

        // get parcours filter
        if (mParcoursFilter != null && !mParcoursFilter.isEmpty()) {
            // add title to stringbuilder
            builder.append(mParcoursFilter.split(";")[0]);
            builder.append(" | ");
        }
        if (mMatiereFilter != null && !mMatiereFilter.isEmpty()) {
            // add title to stringbuilder
            builder.append(mMatiereFilter.split(";")[0]);
            builder.append(" | ");
        }
        if (!mSearchLive.getText().toString().isEmpty()) {
            builder.append(mSearchLive.getText());
            builder.append(" | ");
        }
        if (mFilterMine.isChecked()) {
            builder.append(getString(R.string.my_formation_filter_live));
        }
        if (mFilterSchool.isChecked()) {
            builder.append(getString(R.string.my_school_filter_live));
        }
        if (mFilterAll.isChecked()) {
            builder.append(getString(R.string.all_studi_filter_live));
        }
        if (mFilterVisisibility != null) {
            String final_string = builder.toString();
            // remove last pipe if needed
            if (final_string.endsWith("| ")) {
                final_string = final_string.substring(0, final_string.length() - 2);
            }
            // show the filter bar unless only the default filter is active
            if (!final_string.isEmpty() && !(mFilterMine.isChecked() && !final_string.contains("|"))) {
                mFilterVisisibility.setText(final_string);
                mFilterVisisibility.setVisibility(View.VISIBLE);
                mRemoveAllFilters.setVisibility(View.VISIBLE);
                mContainerFilterSelection.setVisibility(View.VISIBLE);
            } else {

                mFilterVisisibility.setVisibility(View.GONE);
                mRemoveAllFilters.setVisibility(View.GONE);
                mContainerFilterSelection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places the panel one full height above its slot, makes it visible and slides it to 0 over
     * 500 ms. A panel that has never been laid out has height 0, so it appears without sliding.
     */
    private void showFilterAnimation() {

        mContainerFilter.setTranslationY(-1 * mContainerFilter.getHeight());
        mContainerFilter.setVisibility(View.VISIBLE);
        mContainerFilter.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

            }
        }).setDuration(500);
    }

    /**
     * Slides the panel up by its own height over 500 ms and sets it GONE only when the animation
     * ends. The keyboard is hidden at once.
     */
    private void hideFilterAnimation() {
        mContainerFilter.animate().translationY(-1 * mContainerFilter.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mContainerFilter.setVisibility(View.GONE);
            }
        }).setDuration(500);
        hideSoftKeyboard(getActivity());
    }

    /**
     * Hides the keyboard through the focused view's window token. When no view has focus nothing
     * happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Toggles the panel on its visibility. During a hide animation it is still VISIBLE, so a click
     * in that moment starts another hide.
     */
    private void handleFloatingViewFilters(final View view) {
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (View.GONE != mContainerFilter.getVisibility()) {
                    hideFilterAnimation();
                } else {
                    showFilterAnimation();
                }
            }
        });
    }

    /**
     * Picking a parcours reloads the matière list for it, resets the matière spinner and filter,
     * and refilters. Position 0, or a cursor that cannot reach row position−1, loads the matières
     * of every parcours instead.
     */
    private void handleSpinnerItemSelection() {
        mSpinnerParcours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                initSpinnerMatiere(0 == position || !mAllPArcours.moveToPosition(position - 1) ? "-1" : mAllPArcours.getString(mAllPArcours.getColumnIndex(BaseColumns._ID)));
                mSpinnerMatiere.setSelection(0);
                // Stores "title;id" from the parallel lists at the chosen position. For example,
                // position 2 uses index 2 of both lists, which came from cursor row 1.
                mParcoursFilter = 0 == position ? "" : mParcoursList.get(position) + ";" + mParcoursIdList.get(position);
                mMatiereFilter = "";
                // we want to not trigger research on view init
                filterNow(!mFirstSpinnerParcoursAutoSelection);
                mFirstSpinnerParcoursAutoSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // nothing is selected : we don't want to filter by parcours hence the "" string
                mParcoursFilter = "";
                mMatiereFilter = "";
                filterNow(!mFirstSpinnerParcoursAutoSelection);
                mFirstSpinnerParcoursAutoSelection = false;

            }
        });

        mSpinnerMatiere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Same "title;id" scheme for matières. Position 0 clears the filter.
                mMatiereFilter = 0 == position ? "" : mMatiereList.get(position) + ";" + mMatiereIdList.get(position);
                filterNow(!mFirstSpinnerMatiereAutoSelection);
                mFirstSpinnerMatiereAutoSelection = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                mMatiereFilter = "";
                filterNow(!mFirstSpinnerMatiereAutoSelection);
                mFirstSpinnerMatiereAutoSelection = false;
            }
        });
    }

    /**
     * Merges a JSON response into the accumulated lives off the main thread and, when
     * shouldFilterNow is true, refilters afterwards. cancel(true) on the previous task skips its
     * onPostExecute, but its doInBackground never checks isCancelled, so its merge can still
     * complete and publish.
     */
    private void asyncFilHeavylList(final String s,final boolean shouldFilterNow) {
        if (mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()){
            mTask.cancel(true);
        }
        // The outer lock only brackets creating and starting the task. The merge itself takes
        // lock1 again on the worker thread.
        synchronized (lock1) {
            MyLogs.e("asyncFilHeavylList");
            mTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // The merge holds lock1, which a refresh takes to empty the lives, and builds
                    // the new container aside, so the main thread only ever sees a whole one.
                    synchronized (lock1) {
                        //copy old live
                        if (mSaveLives != null) {
                            // Lives from the previous container enter the map only when their id
                            // is absent. After a swipe refresh the map is empty, so the old lives
                            // come back this way unless mSaveLives.mLives was cleared too.
                            for (Live liveCopy : mSaveLives.mLives) {
                                // An entry is added only when its id is absent, so a live that the
                                // response below sends again takes the copy of that response.
                                if (mMapLives.get(liveCopy.mId) == null) {
                                    mMapLives.put(liveCopy.mId,liveCopy);
                                }
                            }
                        }
                        // mSaveLives is replaced by the parsed response once it is built, so
                        // mapUser below only holds users sent in this response. Lives kept in
                        // mMapLives from earlier responses may find no owner, and the readers of
                        // mapUser check for null.
                        LivesContainer lives = new Gson().fromJson(s, LivesContainer.class);
                        //copy new live: the copy of this response replaces an earlier one
                        for (Live liveCopy : lives.mLives) {
                            mMapLives.put(liveCopy.mId,liveCopy);
                        }
                        //order Live
                        lives.mLives = new ArrayList<>(mMapLives.values());
                        Collections.sort(lives.mLives, new Comparator<Live>() {
                            @Override
                            public int compare(Live o1, Live o2) {
                                // A null on either side is ordered first.
                                if (o2 == null || o1 == null)
                                    return -1;
                                // The comparator compares o2's start with o1's, which gives latest
                                // start first. For example, starts A = 1000 and B = 2000 give
                                // compare(A, B) = Long.compare(2000, 1000) = 1, so A sorts after
                                // B.
                                long t1 = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(o2.mStartDate, mContext));
                                long t2 = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(o1.mStartDate, mContext));
                                return Long.compare(t1, t2);
                            }
                        });


                        // Users from the response's temporary list are indexed by mId into
                        // mapUser, and the list is then dropped.
                        for (User u : lives.mTempCacheUsers) {
                            lives.mapUser.put(u.mId, u);
                        }
                        lives.mTempCacheUsers = null;
                        // A single reference assignment publishes the merged container to the
                        // main-thread readers.
                        mSaveLives = lives;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // filterNow sets the grid visibility itself as well, so the check
                                // that follows gives the same result.
                                if (shouldFilterNow) {
                                    filterNow(false);
                                    // check is last list was empty
                                    if (mRecyclerAdapter.mAdapterLivesList.size() == 0) {
                                        mRecycler.setVisibility(View.GONE);
                                    } else {
                                        mRecycler.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                }
            };

            mTask.execute();
        }
    }

    /**
     * return the text watcher
     *
     * @return text watcher
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String toCompare = mSearchLive.getText().toString();
                if (!toCompare.isEmpty()) {
                    filterByString(toCompare.toLowerCase(), false);
                } else {
                    resetList();
                }
            }
        };
    }

    /**
     * Filter the list by the searched text when the user validates
     *
     * @return action when user click on done
     */
    private TextView.OnEditorActionListener getEditorListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (EditorInfo.IME_ACTION_DONE == i) {
                    String toCompare = mSearchLive.getText().toString();
                    if (!toCompare.isEmpty()) {
                        filterByString(toCompare.toLowerCase(), true);
                    } else {
                        resetList();
                    }
                    // remove the focus and hide the keyboard
                    mSearchLive.clearFocus();
                    // Focus is cleared first and the keyboard is then hidden through the search
                    // box's window token.
                    final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchLive.getApplicationWindowToken(), 0);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * reset the displayed list to the lives of the current type
     */
    private void resetList() {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.mAdapterLivesList = filterByType();
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * get the correct live list by type
     *
     * @return lives matching the current type
     */
    private ArrayList<Live> filterByType() {
        ArrayList<Live> events;
        switch (mLiveType) {
            case FragmentLivesType.LIVE_FAVORITE:
                events = filterFavorite();
                break;
            case FragmentLivesType.LIVE_IN_FUTUR:
                events = filterFutur();
                break;
            case FragmentLivesType.LIVE_IN_REPLAY:
                events = filterReplay();
                break;
            case FragmentLivesType.LIVE_DAY:
                events = filterDay();
                break;
            default:
                events = new ArrayList<>();
                break;
        }
        return events;
    }

    /**
     * Narrows the current category list by text only and swaps it into the adapter. The no-result
     * toast only appears when isDone is true, that is from the DONE key.
     */
    private void filterByString(final String s,final boolean isDone) {
        // get correct live list to filter
        ArrayList<Live> events = filterByType();
        //will contain the list of event that match the s param
        ArrayList<Live> eventListSearched = new ArrayList<>();
        for (Live event : events) {
            addEventIfNeeded(s, eventListSearched, event);
        }
        if (eventListSearched.size() == 0 && isDone) {
            Toast.makeText(mContext, mContext.getString(R.string.no_live_searched), Toast.LENGTH_LONG).show();
        }
        if (eventListSearched.size() == 0) {
            mRecycler.setVisibility(View.GONE);
        } else {
            mRecycler.setVisibility(View.VISIBLE);
        }
        mRecyclerAdapter.mAdapterLivesList = eventListSearched;
        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void addEventIfNeeded(final String eventTitleToFind, final ArrayList<Live> newListOfEvent, final Live event) {
        // isLiveContainingFilter lowercases both sides again, so the lowercased search text passed
        // here matches the same lives.
        if (isLiveContainingFilter(eventTitleToFind, event)) {
            newListOfEvent.add(event);
        }
    }

    /**
     * Keeps lives whose end date falls on today's server day and year and that have not ended yet.
     * Each kept live also triggers getStateMeeting, so every call sends one state request per live
     * of today, and filterNow runs this on each filter change of the day list.
     */
    private ArrayList<Live> filterDay() {
        final ArrayList<Live> filterList = new ArrayList<>();
        if ( mSaveLives != null ) {
            final ArrayList<Live> list = new ArrayList<>(mSaveLives.mLives);
            for (final Live live : list) {
                try {
                    // The end date is read with mParser in the server zone. isLiveEnded reads it
                    // again through parseDateTimeInMilli.
                    mCalendarTimezoneServer.setTimeInMillis(mParser.parse(live.mEndDate).getTime());
                    if ((mCalendarTimezoneServer.get(Calendar.YEAR) == mCurrentYear)
                            && mServerDay == mCalendarTimezoneServer.get(Calendar.DAY_OF_YEAR)
                            && !isLiveEnded(live)) {
                        filterList.add(live);
                        getStateMeeting(live);
                    }
                } catch (final ParseException | NumberFormatException | NullPointerException pe) {
                    pe.printStackTrace();
                }
            }
            // Undoes the latest-first sort, so today's lives read earliest first. A live whose end
            // date is missing or fails to parse is logged and left out.
            Collections.reverse(filterList);
        }
        return filterList;
    }

    /**
     * Keeps lives starting now or later. A live starting within the next 24 hours is kept only
     * when its end does not fall on today's server date, since such lives belong to the day list.
     * For example, at 10:00 a live from 09:00 to 11:00 tomorrow starts in 23 h and ends tomorrow,
     * so it is kept. A live from 18:00 to 19:00 today starts in 8 h and ends today, so it is left
     * out.
     */
    private ArrayList<Live> filterFutur() {
        final ArrayList<Live> filtered = new ArrayList<>();

        if ( mSaveLives != null ) {
            final ArrayList<Live> liveDuplicatedList = new ArrayList<>(mSaveLives.mLives);
            for (Live live : liveDuplicatedList) {
                try {
                    long dateStartTimestamp = mParser.parse(live.mStartDate).getTime();
                    long dateTimestamp = System.currentTimeMillis();
                    // Lives that have already started never appear here, even when they are still
                    // running.
                    if (dateStartTimestamp >= dateTimestamp) {
                        if(DAY_IN_MIILISEC > (dateStartTimestamp - dateTimestamp)){
                            //Check if not today
                            mCalendarTimezoneServer.setTimeInMillis(mParser.parse(live.mEndDate).getTime());
                            if ((mCalendarTimezoneServer.get(Calendar.YEAR) != mCurrentYear)
                                    || (mCalendarTimezoneServer.get(Calendar.DAY_OF_YEAR) != mServerDay)) {
                                filtered.add(live);
                            }
                        } else {
                            filtered.add(live);
                        }
                    }


                } catch (ParseException | NumberFormatException | NullPointerException pe) {
                    pe.printStackTrace();
                }
            }
        }
        // Reverses the latest-first order so the nearest upcoming live comes first.
        Collections.reverse(filtered);
        return filtered;
    }

    /**
     * Keeps lives whose end is before now and leaves them in latest-first order. An end date that
     * cannot be parsed becomes −1 in parseDateTimeInMilli, which is before now, so such a live is
     * listed here.
     */
    private ArrayList<Live> filterReplay() {
        final ArrayList<Live> filtered = new ArrayList<>();
        long start = System.currentTimeMillis();
        if ( mSaveLives != null ) {
            final ArrayList<Live> liveDuplicatedList = new ArrayList<>(mSaveLives.mLives);
            for (Live live : liveDuplicatedList) {
                if (isLiveEnded(live)) {
                    filtered.add(live);
                }
            }
        }
        MyLogs.e( "filterReplayDuration Method ="+(System.currentTimeMillis() - start));
        return filtered;
    }

    /**
     * Keeps lives whose participation is marked favourite, in latest-first order. A live with no
     * participation object never qualifies.
     */
    private ArrayList<Live> filterFavorite() {
        final ArrayList<Live> filtered = new ArrayList<>();
        if ( mSaveLives != null ) {
            final ArrayList<Live> liveDuplicatedList = new ArrayList<>(mSaveLives.mLives);
            for (Live live : liveDuplicatedList) {
                if (null != live.mParticipation && live.mParticipation.mFavorited) {
                    filtered.add(live);
                }
            }
        }
        return filtered;
    }

    @Override
    public void getAllViews(final View v) { }

    @Override
    protected String getTitle() {
        return getString(R.string.lives);
    }

    @Override
    protected String getPageNameForAnalytics() {
        return mContext.getString(R.string.GA_SCREEN_EVENT_LIST);
    }

    @Override
    protected void isConnected() { }

    @Override
    protected void notConnected() { }

    @Override
    public void update(final Observable observable,final Object o) {
        if (!isAdded()){
            return;
        }
        String result = ((ObservableTaskPlanningEvent)observable).getmResult();
        // Fetch requests are created with id 0, so liveId only identifies a live for per-live
        // requests such as favourites.
        int liveId = Integer.parseInt(((AbstractObservableTask) observable).getmId());
        int valueIdForTask = Integer.parseInt(o.toString());
        if (!result.startsWith("{\"ERROR\":")) {
            switch (valueIdForTask) {

                case ObservableTaskPlanningEvent.EVENT_JOIN_MEETING:
                    Intent i = new Intent(mContext, LiveActivity.class);
                    // The first and last characters are stripped, so a quoted response "xyz"
                    // becomes xyz before it is handed to LiveActivity.
                    i.putExtra("url_to_load",result.substring(1, result.length()-1));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    break;
                case ObservableTaskPlanningEvent.EVENTS_GET_MINE:
                    // No flag is set for "mine" because it is fetched on start and on every
                    // refresh.
                    asyncFilHeavylList(result,true);
                    break;
                case ObservableTaskPlanningEvent.EVENTS_GET_SCHOOL:
                    mSchoolRetreived = true;
                    asyncFilHeavylList(result,true);

                    break;
                case ObservableTaskPlanningEvent.EVENTS_GET_ALL:
                    mAllRetreived = true;
                    asyncFilHeavylList(result,true);
                    break;
                case ObservableTaskPlanningEvent.EVENT_PARTICIPATE:
                    Log.d("MyJSON", result);
                    break;
                case ObservableTaskPlanningEvent.EVENT_GET_STATE_MEETING:
                    Log.e("EVENT_GET_STATE_MEETING",result);
                    // Any response other than "null" or "false" marks the shown lives carrying the
                    // task's id as online. The adapter list holds the same Live objects as
                    // mSaveLives, so the flag survives a refilter, but a later merge replaces
                    // those objects with fresh copies from the response.
                    if (!"null".equals(result) &&
                            !"false".equals(result) && mRecyclerAdapter != null && isAdded() ) {
                        for (Live live : mRecyclerAdapter.mAdapterLivesList) {
                            if (live.mId == Integer.valueOf(((AbstractObservableTask) observable).getmId())) {
                                live.mCurrentlyOnline = true;
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                break;
            }
        } else {
            // On error, fetch requests merge the events JSON stored in shared preferences instead.
            // When nothing is stored, every error is ignored.
            String eventJson = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVENTS,"");
            if (!eventJson.isEmpty()){
                switch (valueIdForTask) {
                    case ObservableTaskPlanningEvent.EVENTS_GET_MINE:
                    case ObservableTaskPlanningEvent.EVENTS_GET_SCHOOL:
                    case ObservableTaskPlanningEvent.EVENTS_GET_ALL:
                        asyncFilHeavylList(eventJson,true);
                        break;
                    case ObservableTaskPlanningEvent.EVENT_JOIN_MEETING:
                        // Joining failed: a fixed message is shown and no activity is started.
                        Toast.makeText(mContext, "Le live n'est pas/plus disponible",Toast.LENGTH_LONG).show();
                        break;
                    case ObservableTaskPlanningEvent.POST_LIVE_FAVORITE:
                        // Undoes the optimistic favourite set by handleFavorite on every shown
                        // live with this id, then shows a failure message.
                        for (Live live : mRecyclerAdapter.mAdapterLivesList) {
                            if (live.mId == liveId) {
                                live.mParticipation.mFavorited = false;

                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "La mise à jour de vos favoris a échoué et n'as donc pas été pris en compte",Toast.LENGTH_LONG).show();
                        break;
                    case ObservableTaskPlanningEvent.POST_UNDO_LIVE_FAVORITE:
                        // Same rollback for a failed un-favourite: the flag goes back to true.
                        for (Live live : mRecyclerAdapter.mAdapterLivesList) {
                            if (live.mId == liveId) {
                                live.mParticipation.mFavorited = true;
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "La mise à jour de vos favoris a échoué et n'as donc pas été pris en compte",Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Binds the lives in mAdapterLivesList, a list the fragment replaces wholesale, to cards
     * showing dates, owner, image, participation and favourite buttons, a calendar button and a
     * join or replay button. Each position gets its own view type, so a holder is only ever reused
     * for the same position.
     */
    private class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.ViewHolder> {

        //contient l'ensemble des évènements a display dans un tableau de liste d'évènement
        public ArrayList<Live> mAdapterLivesList = new ArrayList<>();

        private final SimpleDateFormat mParser;
        private final SimpleDateFormat mFormatter;


        /**
         * Constructeur de l'adapter autour des évènements
         * @param list la liste contenant l'ensemble des évènements
         * @param p le parser correspondant au format des dates
         */
        LiveAdapter(ArrayList<Live> list, SimpleDateFormat p) {
            mParser = p;
            mFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE);
            mAdapterLivesList = list;
            // The initial list decides straight away whether the grid is shown.
            if ( list.size() == 0 ) {
                mRecycler.setVisibility(View.GONE);
            } else {
                mRecycler.setVisibility(View.VISIBLE);
            }
        }



        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_view, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            final Live live = mAdapterLivesList.get(position);
            try {
                // When a date is missing the holder keeps no start or end, and the calendar
                // button is hidden.
                if (live.mStartDate == null || live.mStartDate.isEmpty() || live.mEndDate == null || live.mEndDate.isEmpty() )  {
                    holder.mDateLive.setText("");
                    holder.mTimeLive.setText("");
                    holder.mStartLive = null;
                    holder.mEndLive = null;

                } else {

                    holder.mStartLive = mParser.parse(live.mStartDate);
                    holder.mEndLive = mParser.parse(live.mEndDate);
                    final String date = UtilDate.getShortFormater().format(holder.mStartLive);
                    final String time = UtilDate.getHourFormater(mContext).format(holder.mStartLive) + " - " + UtilDate.getHourFormater(mContext).format(holder.mEndLive);
                    holder.mDateLive.setText(date);
                    holder.mTimeLive.setText(time);

                }
                holder.mContainer.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        FragmentLiveView.this.startActivity(new Intent(getActivity(),PlanningEventDetailActivity.class).putExtra("planning_event_id",live.mId));
                    }
                });
            } catch (ParseException e) {
                e.printStackTrace();
            }

            setImageAndText(holder, live);
            setVisibilityViewedIc(holder, live.mViewed);
            setVisibilityFavIcon(holder, live.mParticipation);
            handleEventCalendar(holder, live);
            handleFavorite(holder, live,position);
            initButtonForFuturLives(holder, live,position);
            manageUILive(live,holder);
        }

        /**
         * Chooses the action area. An ended live shows the replay button or a greyed closed label
         * depending on mReplayAvailable. A live that is running or flagged online goes to
         * manageUILiveOn, and any other live shows the participation buttons. For example, a live
         * that started 5 minutes ago but has no online flag reaches manageUILiveOn and shows the
         * disabled closed label.
         */
        private void manageUILive(Live live, ViewHolder holder) {


            if (isLiveEnded(live) ){
                if (live.mReplayAvailable ){
                    manageUIReplayAvailable(holder, live);
                } else {
                    manageUILiveClosed(holder, mLiveType);
                }
            } else {

                boolean isCurrentlyOnline =(live.mCurrentlyOnline
                        || (isLiveStarted(live)));

                if (isCurrentlyOnline) {
                    manageUILiveOn(holder, live);
                } else {
                    manageUILiveInFuture(holder);
                }
            }

        }

        /**
         * Loads the live's image, or the default theme image when there is none, with a
         * cross-fade. Owner picture and pseudo are set only when mapUser knows the owner, and the
         * description only when it is non-empty. Otherwise those views keep what they already
         * showed.
         */
        private void setImageAndText(final ViewHolder holder, final Live event) {
            if (event.mImage != null && !event.mImage.isEmpty()) {
                Glide.with(mContext)
                        .load(event.mImage)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.mBackground);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.img_default_theme)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.mBackground);

            }
            if ( mSaveLives.mapUser.get(event.mOwnerUserId) != null) {
                Glide.with(mContext)
                        .load(mSaveLives.mapUser.get(event.mOwnerUserId).mUrlProfileImg)
                        .into(holder.mOwnerPic);

                holder.mOwnerName.setText(mSaveLives.mapUser.get(event.mOwnerUserId).mPseudo);
            }
            if ( event.mDescription != null && !event.mDescription.isEmpty()) {
                holder.mDescription.setText(event.mDescription);
            }
            holder.mTitle.setText(event.mTitle);
        }

        /**
         * Yes, maybe and no store participation values 1, 3 and 0 on the live at once, send the
         * same value as text and rebind every card. The selected button is drawn in inverted
         * colours.
         */
        private void initButtonForFuturLives(final ViewHolder holder, final Live event,final int position) {

            holder.mNo.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The live is read again from the current list at the bound position when the
                    // click happens.
                    final Live live = mAdapterLivesList.get(position);
                    if ( live.mParticipation == null ) {
                        live.mParticipation = new ParticipationStatus();
                    }
                    live.mParticipation.mParticipation = 0;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_NOT_PARTICIPATE));
                    final ObservableTaskPlanningEvent task = new ObservableTaskPlanningEvent(mContext ,ObservableTaskPlanningEvent.EVENT_PARTICIPATE,live.mId,"0");
                    task.addObserver(FragmentLiveView.this);
                    notifyDataSetChanged();
                }
            });
            holder.mYes.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Live live = mAdapterLivesList.get(position);
                    if ( live.mParticipation == null ) {
                        live.mParticipation = new ParticipationStatus();
                    }
                    live.mParticipation.mParticipation = 1;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_PARTICIPATE));
                    final ObservableTaskPlanningEvent task = new ObservableTaskPlanningEvent(mContext ,ObservableTaskPlanningEvent.EVENT_PARTICIPATE, live.mId,"1");
                    task.addObserver(FragmentLiveView.this);
                    notifyDataSetChanged();
                }
            });
            holder.mMaybe.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Live live = mAdapterLivesList.get(position);
                    if ( live.mParticipation == null ) {
                        live.mParticipation = new ParticipationStatus();
                    }
                    live.mParticipation.mParticipation = 3;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_MAYBE));
                    final ObservableTaskPlanningEvent task = new ObservableTaskPlanningEvent(mContext ,ObservableTaskPlanningEvent.EVENT_PARTICIPATE,live.mId,"3");
                    task.addObserver(FragmentLiveView.this);
                    notifyDataSetChanged();
                }
            });
            int colorPrimary = ContextCompat.getColor(mContext,R.color.primaryColor);
            int colorWhite = ContextCompat.getColor(mContext,R.color.white);

            // With no participation value the colours are left as they are.
            if ( event.mParticipation != null && event.mParticipation.mParticipation != null) {

                holder.mYes.setTextColor(1 == event.mParticipation.mParticipation ? colorWhite : colorPrimary);
                holder.mYes.setBackgroundColor(1 == event.mParticipation.mParticipation ? colorPrimary : colorWhite);
                holder.mMaybe.setTextColor(3 == event.mParticipation.mParticipation ? colorWhite : colorPrimary);
                holder.mMaybe.setBackgroundColor(3 == event.mParticipation.mParticipation ? colorPrimary : colorWhite);
                holder.mNo.setTextColor(0 == event.mParticipation.mParticipation ? colorWhite : colorPrimary);
                holder.mNo.setBackgroundColor(0 == event.mParticipation.mParticipation ? colorPrimary : colorWhite);

            }

        }

        /**
         * An upcoming live shows the participation buttons and hides the action button, removing
         * its listener.
         */
        private void manageUILiveInFuture(ViewHolder holder) {
            holder.mLayoutParticipate.setVisibility(View.VISIBLE);
            holder.mTitleParticipe.setVisibility(View.VISIBLE);
            holder.mPlayReplay.setVisibility(View.GONE);
            holder.mPlayReplay.setOnClickListener(null);
        }

        /**
         * The greyed, disabled label reads "replay not available" in the replay list and "closed"
         * in every other list.
         */
        private void manageUILiveClosed(final ViewHolder holder, final int liveType) {
            holder.mLayoutParticipate.setVisibility(View.GONE);
            holder.mTitleParticipe.setVisibility(View.GONE);
            holder.mPlayReplay.setVisibility(View.VISIBLE);
            holder.mPlayReplay.setTextColor(Color.GRAY);
            holder.mPlayReplay.setEnabled(false);
            holder.mPlayReplay.setOnClickListener(null);
            if (liveType == FragmentLivesType.LIVE_IN_REPLAY) {
                holder.mPlayReplay.setText(R.string.replay_not_available);
            } else {
                holder.mPlayReplay.setText(R.string.live_closed);
            }
        }

        /**
         * Green, enabled button that opens LiveActivity with the live's id as live_id.
         */
        private void manageUIReplayAvailable(final ViewHolder holder,final Live event) {
            holder.mLayoutParticipate.setVisibility(View.GONE);
            holder.mTitleParticipe.setVisibility(View.GONE);
            holder.mPlayReplay.setVisibility(View.VISIBLE);
            holder.mPlayReplay.setEnabled(true);
            holder.mPlayReplay.setText(mContext.getString(R.string.voir_le_replay));
            holder.mPlayReplay.setTextColor(getContext().getResources().getColor(R.color.darkGreen));
            holder.mPlayReplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Intent intent = new Intent(mContext, LiveActivity.class);
                    intent.putExtra("live_id",event.mId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }

        /**
         * Joining is only enabled once mCurrentlyOnline has been set, either by a meeting-state
         * response or by liveIsOnline. A live that is running but not flagged shows the disabled
         * closed label.
         */
        private void manageUILiveOn(final ViewHolder holder, final Live event) {
            holder.mLayoutParticipate.setVisibility(View.GONE);
            holder.mTitleParticipe.setVisibility(View.GONE);
            holder.mPlayReplay.setVisibility(View.VISIBLE);

            if (event.mCurrentlyOnline) {
                holder.mPlayReplay.setEnabled(true);
                holder.mPlayReplay.setText(R.string.join);
                holder.mPlayReplay.setTextColor(getContext().getResources().getColor(R.color.darkGreen));
                holder.mPlayReplay.setOnClickListener(v -> joinMeeting(event));
            } else {
                holder.mPlayReplay.setEnabled(false);
                holder.mPlayReplay.setText(R.string.live_closed);
                holder.mPlayReplay.setTextColor(Color.GRAY);
                holder.mPlayReplay.setOnClickListener(null);
            }
        }

        private void handleEventCalendar(final ViewHolder holder, final Live event) {
            // The calendar button is hidden in the replay list, for a live without dates and while
            // calendar write permission is denied. The calendar is queried on every bind.
            if (FragmentLivesType.LIVE_IN_REPLAY != mLiveType && holder.mStartLive != null && holder.mEndLive != null && PackageManager.PERMISSION_DENIED != ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_CALENDAR)) {
                holder.mAddEventCalendar.setVisibility(View.VISIBLE);
                // A live already found in the device calendar shows a disabled check icon.
                // Otherwise a plus icon is shown and the button is enabled.
                boolean isIntoCalendar = UtilityCalendar.isLiveEventInCalendar(mContext, event);
                // if already event don't bother to add  it IN THE calendar
                if (isIntoCalendar) {
                    holder.mAddEventCalendar.setEnabled(false);
                    holder.mAddEventCalendar.setImageResource(R.drawable.ic_calendar_check);
                    holder.mAddEventCalendar.setColorFilter(ContextCompat.getColor(mContext,R.color.progres_done), PorterDuff.Mode.SRC_IN);
                } else {
                    holder.mAddEventCalendar.setImageResource(R.drawable.ic_calendar_plus);
                    holder.mAddEventCalendar.setColorFilter(ContextCompat.getColor(mContext,R.color.primaryColor), PorterDuff.Mode.SRC_IN);
                    holder.mAddEventCalendar.setEnabled(true);
                }
                // action launched when clicking
                holder.mAddEventCalendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_ACTION_CALENDAR));
                        Intent intent = new Intent(Intent.ACTION_INSERT)
                                .setData(CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, holder.mStartLive.getTime())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, holder.mEndLive.getTime())
                                .putExtra(CalendarContract.Events.ALL_DAY, false)
                                .putExtra(CalendarContract.Events.TITLE, event.mTitle)
                                .putExtra(CalendarContract.Events.DESCRIPTION, event.mDescription);

                        // Request code 42 makes onActivityResult rebind the cards, so the calendar
                        // is queried again and the icon updates.
                        FragmentLiveView.this.startActivityForResult(intent, 42);
                    }
                });
            } else {
                holder.mAddEventCalendar.setVisibility(View.GONE);
            }
        }

        /**
         * Flips the favourite flag on the card before the server answers, creating the
         * participation object if needed, and redraws only this row. A failed request is undone in
         * update.
         */
        private void handleFavorite(final ViewHolder holder, final Live event, final int position) {
            holder.mFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != event.mParticipation && event.mParticipation.mFavorited) {
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_UNFAVORITE));
                        ObservableTaskPlanningEvent updateFavorite = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.POST_UNDO_LIVE_FAVORITE, event.mId, "");
                        updateFavorite.addObserver(FragmentLiveView.this);
                        event.mParticipation.mFavorited = false;
                        mRecyclerAdapter.notifyItemChanged(position);
                    } else {
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LIVE), getString(R.string.GA_TIMING_LIVE_LIST), getString(R.string.GA_TIMING_LIVE_FAVORITE));
                        ObservableTaskPlanningEvent updateFavorite = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.POST_LIVE_FAVORITE, event.mId, "");
                        updateFavorite.addObserver(FragmentLiveView.this);
                        if (null == event.mParticipation) {
                            event.mParticipation = new ParticipationStatus();
                        }
                        event.mParticipation.mFavorited = true;
                        mRecyclerAdapter.notifyItemChanged(position);
                    }
                }
            });
        }

        /**
         * A viewed live gets a green card background plus the viewed icon and label. Any other
         * live gets a white background.
         */
        private void setVisibilityViewedIc(final ViewHolder holder, final boolean mViewStatus) {
            if (mViewStatus) {
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext,R.color.live_background_green));
                holder.mIcViewed.setVisibility(View.VISIBLE);
                holder.mTvViewed.setVisibility(View.VISIBLE);
            } else {
                holder.mIcViewed.setVisibility(View.GONE);
                holder.mTvViewed.setVisibility(View.GONE);
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
            }
        }

        private void setVisibilityFavIcon(final ViewHolder holder, final ParticipationStatus participationStatus) {
            if (null != participationStatus && participationStatus.mFavorited) {
                holder.mFavorite.setColorFilter(ContextCompat.getColor(mContext,R.color.primaryColor), PorterDuff.Mode.SRC_IN);
            } else {
                holder.mFavorite.setColorFilter(ContextCompat.getColor(mContext,R.color.grey2), PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public int getItemCount() {
            return mAdapterLivesList.size();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Unique view types per position mean onCreateViewHolder ignores viewType and holders are
         * not shared between rows.
         */
        @Override
        public int getItemViewType(final int position) {
            return position;
        }

        /**
         * mStartLive and mEndLive are filled on each bind, or set to null when a date is missing.
         * The calendar button's click reads them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private Date mEndLive;
            private Date mStartLive;
            private final ImageView mBackground;
            private final TextView mTitle;
            private final TextView mDateLive;
            private final TextView mTimeLive;
            private final Button mYes;
            private final Button mMaybe;
            private final Button mNo;
            private final View mLayoutParticipate;
            private final View mTitleParticipe;
            private final View mIcViewed;
            private final View mTvViewed;
            private final Button mPlayReplay;
            private final CircleImageView mOwnerPic;
            private final TextView mOwnerName;
            private final TextView mDescription;
            private final ImageView mAddEventCalendar;
            private final ImageView mFavorite;
            private final View mContainer;

            public ViewHolder(final View v) {
                super(v);

                mBackground = v.findViewById(R.id.bg_live);
                mTitle = v.findViewById(R.id.title_live);
                mDateLive = v.findViewById(R.id.date_live);
                mTimeLive = v.findViewById(R.id.time_live);
                mYes = v.findViewById(R.id.bt_participate);
                mMaybe = v.findViewById(R.id.bt_perhaps_participate);
                mNo = v.findViewById(R.id.bt_not_participate);
                mLayoutParticipate = v.findViewById(R.id.layout_participate);
                mTitleParticipe = v.findViewById(R.id.title_participate);
                mIcViewed = v.findViewById(R.id.iv_viewed);
                mTvViewed = v.findViewById(R.id.tv_viewed);
                mPlayReplay = v.findViewById(R.id.bt_event_url);
                mOwnerPic = v.findViewById(R.id.owner_live_pic);
                mOwnerName = v.findViewById(R.id.owner_live_name);
                mDescription = v.findViewById(R.id.item_live_description);
                mAddEventCalendar = v.findViewById(R.id.add_event_calendar);
                mFavorite = v.findViewById(R.id.add_live_to_favorite);
                mContainer = v.findViewById(R.id.LL_cellule_adapter_formation_parcours_cellule);
            }
        }
    }

    /**
     * Builds the JSON body by concatenating the live's server URL and id, then sends a join
     * request. A successful reply reaches update, which opens LiveActivity with the returned
     * address.
     */
    private void joinMeeting(final Live e) {

        String eventMeetings = "{" +
                "\"server\" : \"" + e.mServerUrl + "\", "+
                "\"eventId\":" + e.mId +
                "}"
        ;
        ObservableTaskPlanningEvent taskPlanningEvent = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENT_JOIN_MEETING, e.mId, eventMeetings);
        taskPlanningEvent.addObserver(FragmentLiveView.this);
    }

    /**
     * True when some entry in mCalendarEvents has the same title and exactly the same start and
     * end. If parsing fails, the dates stay at the current time and a match is unlikely.
     */
    private boolean eventInCalendar(final Event event) {
        Date tempStartDate = new Date();
        Date tempEndDate = new Date();
        try {
            tempStartDate = mParser.parse(event.mStartDate);
            tempEndDate = mParser.parse(event.mEndDate);
        } catch (final ParseException p) {
            p.printStackTrace();
        }
        for (EventCalendar eventCalendar : mCalendarEvents) {
            if (event.mTitle.equals(eventCalendar.mName)) {
                if ((tempStartDate.compareTo(eventCalendar.mStartDate) == 0) && (tempEndDate.compareTo(eventCalendar.mEndDate) == 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 42) {
            mCalendarEvents.clear();
            this.mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the same JSON body as joinMeeting as a meeting-state request. update marks the live
     * online when the reply is neither "null" nor "false".
     */
    private void getStateMeeting(final Live e) {
        MyLogs.e("getStateMeeting");
        String eventMeetings = "{" +
                "\"server\" : \"" + e.mServerUrl + "\", "+
                "\"eventId\":" + e.mId +
                "}"
        ;
        ObservableTaskPlanningEvent taskPlanningEvent = new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENT_GET_STATE_MEETING, e.mId, eventMeetings);
        taskPlanningEvent.addObserver(FragmentLiveView.this);
    }

    /**
     * Can be called from outside the main thread, so the row refresh is posted to it. The row is
     * the live's place in the shown list, which a filter may shorten, and every live with this id
     * is flagged.
     */
    @Override
    public void liveIsOnline(final int liveId) {
        for (Live live : mSaveLives.mLives) {
            if (live.mId == liveId) {
                // The flag is set on the same object the shown list holds, so the posted rebind
                // lets manageUILiveOn enable joining.
                live.mCurrentlyOnline = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int row = mRecyclerAdapter.mAdapterLivesList.indexOf(live);
                        if (row >= 0) {
                            mRecyclerAdapter.notifyItemChanged(row);
                        }
                    }
                });
            }
        }
    }

    /**
     * A live counts as ended once its end time is strictly before now, so an end equal to now is
     * not yet ended. An unparseable end gives −1 and counts as ended.
     */
    public static boolean isLiveEnded(final Live event) {
        long endDate = parseDateTimeInMilli(event.mEndDate);
        long now = System.currentTimeMillis();
        return !(endDate >= now);
    }

    /**
     * Running means start ≤ now < end. An unparseable start gives −1, so a live with a future end
     * is then treated as started.
     */
    public static boolean isLiveStarted(final Live event) {
        long startDate = parseDateTimeInMilli(event.mStartDate);
        long now = System.currentTimeMillis();
        long endDate = parseDateTimeInMilli(event.mEndDate);
        return (startDate <= now) && (endDate > now);
    }

    /**
     * Reads the string in the server time zone, as mParser does. Any exception, including a null
     * input, is logged and turns into -1.
     */
    public static Long parseDateTimeInMilli(final String time) {

        // A new formatter is built on each call because this static method cannot use the
        // fragment's mParser. It reads the same pattern in the server time zone taken from the
        // application context.
        final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.FRANCE);
        inputFormat.setTimeZone(UtilDate.getCurrentServerTimezone(MyApplication.appContext));
        try {
            Date date = inputFormat.parse(time);
            Objects.requireNonNull(date);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1L;
    }
}
