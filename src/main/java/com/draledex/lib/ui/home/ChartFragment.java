/*
 * Drives the home dashboard. It charts connection time over a chosen date range, and shows the
 * weekly rank, an auto-advancing carousel of blog articles, the last opened lessons, the upcoming
 * live events, and subject progress for a chosen parcours with an average pie chart. onResume
 * creates the network tasks and registers this fragment as their observer. update() then receives
 * each result with the task's request code and sends it to the matching parser or view filler. Two
 * cursor loaders started in onViewCreated deliver local data to onLoadFinished, which hands it to
 * the subject or lesson handler. The date range and chart granularity sit in static fields shared
 * with refreshDates. onCreate must run before onViewCreated, because it creates the calculator and
 * view arrays that the later steps fill.
 */
package com.draledex.lib.ui.home;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.planning.UpComingEvent;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.Theme;
import com.draledex.lib.ui.assiduityTracking.presentation.AssiduityTrackingWidget;
import com.draledex.lib.ui.assiduityTracking.presentation.AssiduityTrackingWidgetImpl;
import com.draledex.lib.ui.blog.BlogWebViewActivity;
import com.draledex.lib.ui.home.charts.PieChartCustom;
import com.draledex.lib.ui.home.charts.StackedChartDateCalculator;
import com.draledex.lib.ui.home.model.Connection;
import com.draledex.lib.ui.mediastore.ModuleListActivity;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
import com.studilib.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as the task observer, the carousel page listener, the loader callbacks, the
 * spinner listener and the click listener for the last-opened lesson rows.
 */
public class ChartFragment extends MyAbstractFragment implements Observer, ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemSelectedListener, View.OnClickListener {
    protected BarChart barChart;
    public static final String ARG_DATE_DATA = "date";
    public static final String KEY_STATS = "notification";
    private static final String FRAGMENT_TITLE = "Ma page";
    public static final int REQUEST_CODE_DATE_START = 0;
    public static final int REQUEST_CODE_DATE_END = 1;
    private Spinner mSpinner;
    private LinearLayout mParentMatiere;
    private PieChartCustom pieChartCustom;

    /**
     * Start of the chart range, static so that refreshDates can reach it. Once a picker has set
     * it, it holds dd/MM/yyyy text.
     */
    private static String strDateA;
    /**
     * End of the chart range, kept in the same format and checked against strDateA in
     * onActivityResult.
     */
    private static String strDateB;
    /**
     * Chart granularity. The segmented control sets it to "jour", "semaine" or "mois", and it is
     * saved and restored with the range.
     */
    private static String dateType="semaine";
    /**
     * Milliseconds used as both the first delay and the period of the carousel timer.
     */
    private static final int TIMER_AUTO_SWIPE_TIME = 5000;
    private static final String ANIMATION_PLAYED = "animation_played";
    private static final String VIEW_PAGER_POSITION = "viewpager_position";
    /**
     * Caps the last-opened lessons and the upcoming lives, and sizes the three row arrays filled
     * with five views each.
     */
    private static final int MAX_LAST_OPENED_RESOURCE_COUNT = 5;
    private static final int SLIDE_IN_RIGHT = R.anim.slide_in_right;
    private static final int SLIDE_IN_LEFT = R.anim.slide_in_left;
    private static final int FADE_IN = R.anim.fade_in;
    private static final int[] mLayoutID = {R.id.mapage};
    private static final int[] mAnimId = {SLIDE_IN_RIGHT, SLIDE_IN_LEFT, SLIDE_IN_RIGHT};
    /**
     * Static so that refreshDates can use it without an instance. onCreate replaces it each time,
     * and onViewCreated binds it to the bar chart.
     */
    private static StackedChartDateCalculator chartDateCalculator;

    /**
     * One subject row: its parcours id for filtering, title, progress percent on the 0–100 scale
     * of the progress bar, database id and module count for the detail screen.
     */
    public static class MatiereProgression{
        public final String mTitle;
        public final int mProgress;
        final String mParcoursId;
        String mDbId;
        int mNbModules;

        MatiereProgression(final String parcoursId, final String title, final int percent) {
            mParcoursId = parcoursId;
            mTitle = title;
            mProgress = percent;
        }
    }

    /**
     * Set by parseGetStats. Granularity changes are ignored while it is null or empty.
     */
    private List<Connection> listConnection;
    private TextView DateDebut;
    private TextView DateFin;
    private CustomPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private int mViewPagerPosition = 0;
    /**
     * Maps parcours title to parcours id. The spinner shows the titles, and a selection is turned
     * back into an id for filterList.
     */
    private HashMap<String, String> mMapParcoursNumbers;
    /**
     * Every loaded subject across all parcours; mMatieresDisplayed holds the subset for the
     * selected parcours.
     */
    private ArrayList<MatiereProgression> mMatiereList = new ArrayList<>();
    private ArrayList<MatiereProgression> mMatieresDisplayed = new ArrayList<>();
    private Timer mTimer;
    private ArrayList<Resource> mResourcesListCourses;
    /**
     * Filled by update() with at most five events. The live rows read it by index when clicked.
     */
    private final ArrayList<UpComingEvent> mResourcesListLives= new ArrayList<>();;
    private TextView[] mLastOpensCourses;
    private TextView[] mNextLives;
    private TextView mTimeTotal;
    private TextView mNoCoursesOpen;
    private TextView mNbLive;
    private TextView mPositionLadder;
    private View[] mLastOpensCoursesContainer;
    /**
     * Sum of every connection total, in seconds, shown as hours and minutes.
     */
    private float mTotalSeconds;
    private SimpleDateFormat mDateFormatter;

    public static ChartFragment newInstance() {
        return new ChartFragment();
    }

    /**
     * On initialise les listes et on restaure les dates sauvegardées
     */
    @Override
    public void onCreate(final Bundle bundle) {
        // The arrays are sized here so that initLastOpenViews and initNextLiveView can write
        // indices 0 to 4 later.
        super.onCreate(bundle);
        mResourcesListCourses = new ArrayList<>();
        mLastOpensCourses = new TextView[MAX_LAST_OPENED_RESOURCE_COUNT];
        mLastOpensCoursesContainer = new View[MAX_LAST_OPENED_RESOURCE_COUNT];
        mNextLives = new TextView[MAX_LAST_OPENED_RESOURCE_COUNT];

        mDateFormatter = new SimpleDateFormat("HH:mm", Locale.FRANCE);

        chartDateCalculator = new StackedChartDateCalculator();
        // After a recreation the range and granularity come back from the bundle written by
        // onSaveInstanceState.
        if(bundle != null) {
            strDateA = bundle.getString("dateA");
            strDateB = bundle.getString("dateB");
            dateType = bundle.getString("type");
        }
        Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    /**
     * On lance les ObservableTask et on s'abonne à leurs résultats, qui vont servir
     * à update le fragment le moment venue
     */
    @Override
    public void onResume() {
        super.onResume();

        // The same boolean resource later decides in onViewCreated whether the blog pager exists
        // at all.
        final boolean isBlogAvailable = getResources().getBoolean(R.bool.is_blog_available);
        if (isBlogAvailable) {
            // Each task is built with a request code. update() receives that code as its argument
            // and uses it to choose the handler.
            ObservableTask obObservableTask = new ObservableTask(getActivity().getBaseContext(), ObservableTask.GET_SOME_ARTICLES_FROM_BLOG, null, null);
            obObservableTask.addObserver(this);
        }

        ObservableTask obObsGetMyRank = new ObservableTask(getActivity().getBaseContext(), ObservableTask.GET_MY_RANK, null, null);
        obObsGetMyRank.addObserver(this);

        ObservableTask obsGetStats = new ObservableTask(getActivity().getBaseContext(), ObservableTask.GET_STATS, null, null);
        obsGetStats.addObserver(this);

        // Upcoming events come from a separate task class. update() recognises its code first,
        // because the result getter differs.
        new ObservableTaskPlanningEvent(getActivity().getBaseContext(), ObservableTaskPlanningEvent.GET_UPCOMING_EVENTS, 0, null).addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Appelle getType du graphique en barres
     * pour recharger les dates et le type
     */
    public static void refreshDates() {
        // Recomputes the bar chart from the current static range and granularity. onActivityResult
        // calls it after every picker result.
        chartDateCalculator.getType(strDateA, strDateB, dateType);
    }

    /**
     * On inflate la vue du fragment en reliant le LAYOUT et la CLASSE JAVA
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chart_fragment_layout, container, false);
    }


    /**
     * On initialise les variables de layout du fragment et initialiser l'adapteur
     * Dans ce Fragment, l'adapteur affiche les articles du blog, qui défilent automatiquement.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup mapage = view.findViewById(R.id.mapage);
        // Enabling CHANGING transitions makes the page animate its size when rows are shown or
        // hidden.
        mapage.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        initAssiduityWidget(view);

        initLastOpenViews(view);

        mPositionLadder = view.findViewById(R.id.titlePosition);
        mTimeTotal = view.findViewById(R.id.titleTotalConnexion);

        DateDebut = (TextView) view.findViewById(R.id.DateDebut);
        DateFin = (TextView) view.findViewById(R.id.DateFin);
        mSpinner = (Spinner) view.findViewById(R.id.spinner_parcours);
        mParentMatiere = view.findViewById(R.id.matiere_progression);

        mPositionLadder = view.findViewById(R.id.titlePosition);

        //Dialog classement
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setMessage(getText(R.string.info_rank))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        ((ImageButton) view.findViewById(R.id.btn_info_rank_hall_of_fame)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.show();
            }
        });

        pieChartCustom = new PieChartCustom();
        pieChartCustom.setPieChart((PieChart) view.findViewById(R.id.piechart));

        // The calculator draws into this chart when getType runs.
        chartDateCalculator.setmChart((BarChart) view.findViewById(R.id.bc_barChart));

        SegmentedGroup group = (SegmentedGroup) view.findViewById(R.id.segmented_group);
        // With nothing restored, both ends of the range come from the calculator's static helpers.
        if(strDateA == null && strDateB == null) {
            strDateA = StackedChartDateCalculator.getCalFirstDayLastMontDate();
            strDateB = StackedChartDateCalculator.getCalLastMonthDate();
        }

        DateDebut.setText(String.format(getString(R.string.from_date), strDateA));
        DateFin.setText(String.format(getString(R.string.to_date), strDateB));

        // Granularity changes only when both dates are set and statistics have loaded. Otherwise
        // the tap leaves dateType and the chart as they were.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                if(strDateA != null && strDateB != null) {
                    if (listConnection != null && listConnection.size() > 0) {
                        if (checkedId == R.id.sg_day) {
                            dateType = "jour";
                            chartDateCalculator.getType(strDateA, strDateB, dateType);
                        } else if (checkedId == R.id.sg_week) {
                            dateType = "semaine";
                            chartDateCalculator.getType(strDateA, strDateB, dateType);
                        } else if (checkedId == R.id.sg_month) {
                            dateType = "mois";
                            chartDateCalculator.getType(strDateA, strDateB, dateType);
                        }
                    }
                }
            }
        });

        DateDebut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The target fragment and request code send the chosen date back to
                // onActivityResult as a start date. The picker is preset from the label text: the
                // year is the last four characters, the month lies between the first and last '/',
                // and the day is the two characters before the first '/'. A label ending in
                // 05/03/2024 gives DAY 5, MONTH 3, YEAR 2024.
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.setTargetFragment(ChartFragment.this, REQUEST_CODE_DATE_START);

                Bundle bundle = new Bundle();
                bundle.putInt("request_code", REQUEST_CODE_DATE_START);
                bundle.putInt("YEAR", Integer.valueOf(DateDebut.getText().toString().substring(DateDebut.getText().toString().length() - 4, DateDebut.getText().toString().length())));
                bundle.putInt("MONTH", Integer.valueOf(DateDebut.getText().toString().substring(DateDebut.getText().toString().indexOf('/') + 1, DateDebut.getText().toString().lastIndexOf('/'))));
                bundle.putInt("DAY", Integer.valueOf(DateDebut.getText().toString().substring(DateDebut.getText().toString().indexOf('/') - 2, DateDebut.getText().toString().indexOf('/'))));
                datePicker.setArguments(bundle);
                datePicker.show(getFragmentManager(), "date picker");
            }
        });
        DateFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same preset parsing as the start label, but with the end request code, so the
                // result updates strDateB.
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.setTargetFragment(ChartFragment.this, REQUEST_CODE_DATE_END);

                Bundle bundle = new Bundle();
                bundle.putInt("request_code", REQUEST_CODE_DATE_END);
                bundle.putInt("YEAR", Integer.valueOf(DateFin.getText().toString().substring(DateFin.getText().toString().length() - 4, DateFin.getText().toString().length())));
                bundle.putInt("MONTH", Integer.valueOf(DateFin.getText().toString().substring(DateFin.getText().toString().indexOf('/') + 1, DateFin.getText().toString().lastIndexOf('/'))));
                bundle.putInt("DAY", Integer.valueOf(DateFin.getText().toString().substring(DateFin.getText().toString().indexOf('/') - 2, DateFin.getText().toString().indexOf('/'))));
                datePicker.setArguments(bundle);
                datePicker.show(getFragmentManager(), "date picker");
            }
        });

        final boolean isBlogAvailable = getResources().getBoolean(R.bool.is_blog_available);
        if (isBlogAvailable) {
            mViewPager = view.findViewById(R.id.viewpager);
            TabLayout tabLayout = view.findViewById(R.id.tabDots);
            tabLayout.setupWithViewPager(mViewPager, true);

            // Restoring the pager position lets the auto-swipe cycle continue from the page shown
            // before recreation.
            if (savedInstanceState != null) {
                savedInstanceState.getBoolean(ANIMATION_PLAYED);
                mViewPagerPosition = savedInstanceState.getInt(VIEW_PAGER_POSITION);
            }

            mViewPager.addOnPageChangeListener(this);
            mPagerAdapter = new CustomPagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);

            // The timer exists only when the carousel does. onDestroyView cancels it.
            setUpTimer();
        } else {
            view.findViewById(R.id.container_blog_pager).setVisibility(View.GONE);
        }

        // Start loader for last opened lessons
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_RESOURCE_ID,null,this);

        // Start loader for matiere progress
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_MATIERE_ID, null, this);
    }

    /**
     * The card stays hidden until the asynchronous init reports how many items it has. It becomes
     * visible only for a positive count.
     */
    private void initAssiduityWidget( final View view ) {
        final View cardView = view.findViewById( R.id.assiduity_cardview );
        final AssiduityTrackingWidget widget = new AssiduityTrackingWidgetImpl( getChildFragmentManager() );

        cardView.setVisibility( View.GONE );
        widget.initAsync( R.id.assiduity_content, (assiduityView, itemsCount) -> {
            if ( itemsCount > 0 ) {
                cardView.setVisibility( View.VISIBLE );
            }
            else {
                cardView.setVisibility( View.GONE );
            }
        });
    }

    /**
     * Row index i here is the position that onClick maps back into mResourcesListCourses.
     */
    private void initLastOpenViews(View view) {
        mNoCoursesOpen = view.findViewById(R.id.no_cours_open);

        // Init views
        mLastOpensCourses[0] = view.findViewById(R.id.last_open_1);
        mLastOpensCourses[1] = view.findViewById(R.id.last_open_2);
        mLastOpensCourses[2] = view.findViewById(R.id.last_open_3);
        mLastOpensCourses[3] = view.findViewById(R.id.last_open_4);
        mLastOpensCourses[4] = view.findViewById(R.id.last_open_5);

        // Init container views
        mLastOpensCoursesContainer[0] = view.findViewById(R.id.last_open_1_container);
        mLastOpensCoursesContainer[1] = view.findViewById(R.id.last_open_2_container);
        mLastOpensCoursesContainer[2] = view.findViewById(R.id.last_open_3_container);
        mLastOpensCoursesContainer[3] = view.findViewById(R.id.last_open_4_container);
        mLastOpensCoursesContainer[4] = view.findViewById(R.id.last_open_5_container);

        for ( int i = 0; i < mLastOpensCourses.length; i += 1 ) {
            mLastOpensCourses[i].setOnClickListener(this);
        }
    }

    /**
     * Called from update() after mResourcesListLives is filled. Each listener captures its own
     * index, so a row opens the detail screen of the event at that position.
     */
    private void initNextLiveView(View view) {
        mNbLive = view.findViewById(R.id.no_next_live_open);
        mNextLives[0] = view.findViewById(R.id.next_live_1);
        mNextLives[1] = view.findViewById(R.id.next_live_2);
        mNextLives[2] = view.findViewById(R.id.next_live_3);
        mNextLives[3] = view.findViewById(R.id.next_live_4);
        mNextLives[4] = view.findViewById(R.id.next_live_5);

        for ( int i = 0; i < mNextLives.length; i += 1 ) {
            final int index = i;
            mNextLives[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), PlanningEventDetailActivity.class).putExtra("planning_event_id", mResourcesListLives.get(index).eventId));
                }
            });
        }

        setLivesVisibility();
    }

    /**
     * Reads the cached article list from default preferences. With nothing stored, the "[]"
     * default yields an empty array.
     */
    public JsonArray getBlogData() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( mContext );
        return new JsonParser().parse(preferences.getString("shared_pref_blog", "[]")).getAsJsonArray();
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_CHARTS);
    }

    public ArrayList onChangedStats() {
        final ArrayList row = new ArrayList();

        return row;
    }

    /**
     * The Timer runs on its own thread and posts to a Handler created on the calling thread, so
     * the pager is moved on the UI thread. The position cycles 0 to 3 and wraps, and is applied
     * only while it is below the adapter count. With two articles, starting at 0, the ticks give
     * page 1, then no change for positions 2 and 3, then page 0.
     */
    private void setUpTimer() {
        final Handler timerHandler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                if (3 == mViewPagerPosition) {
                    mViewPagerPosition = 0;
                } else {
                    mViewPagerPosition += 1;
                }

                if (mViewPager != null && mViewPagerPosition <= mViewPager.getAdapter().getCount() - 1) {
                    mViewPager.setCurrentItem(mViewPagerPosition, true);
                }
            }
        };

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.post(update);
            }
        }, TIMER_AUTO_SWIPE_TIME, TIMER_AUTO_SWIPE_TIME);
    }

    /**
     * The argument is the task's request code, so it is parsed as an int to select the branch.
     * Results starting with an ERROR object are skipped in every branch.
     */
    @Override
    public void update(final Observable observable, final Object object) {
        final String result;
        if (ObservableTaskPlanningEvent.GET_UPCOMING_EVENTS == Integer.parseInt(object.toString())) { //ObservableTaskPlanningEvent
            result = ((ObservableTaskPlanningEvent) observable).getmResult();
        } else {
            result = ((ObservableTask) observable).getmResult();
        }

        // Statistics are parsed, then the chart is redrawn with the current range. A failure is
        // only printed, so the previous chart stays on screen.
        if (Integer.parseInt(object.toString()) == ObservableTask.GET_STATS && !result.startsWith("{\"ERROR\":")) {
            try {
                    parseGetStats(result);
                    chartDateCalculator.getType(strDateA, strDateB, dateType);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (Integer.parseInt(object.toString()) == ObservableTask.GET_MY_RANK && !result.startsWith("{\"ERROR\":")) {
            parseGetMyRank(result);
        } else if (mContext != null && ObservableTask.GET_SOME_ARTICLES_FROM_BLOG == (Integer) object && !result.startsWith("{\"ERROR\":") && result.startsWith("[")) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            final String blogJson = preferences.getString("shared_pref_blog", "");

            if (blogJson != null && !blogJson.isEmpty()) {
                mPagerAdapter.mJsonArray = new JsonParser().parse(blogJson).getAsJsonArray();
                mPagerAdapter.notifyDataSetChanged();
            }
        } else if (Integer.parseInt(object.toString()) == ObservableTaskPlanningEvent.GET_UPCOMING_EVENTS && !result.startsWith("{\"ERROR\":")
                && getView() != null) { // the answer may come once the user has left the home screen
            //  get json to the list of live to map
            Map<String, List<UpComingEvent>> dataMap = new Gson().fromJson(result,new TypeToken<Map<String, List<UpComingEvent>>>() {}.getType());
            mResourcesListLives.clear();
            int i = 0;
            for ( String key : dataMap.keySet() ) {
                for(UpComingEvent evt : dataMap.get(key)) {
                    if (MAX_LAST_OPENED_RESOURCE_COUNT > i) {
                        mResourcesListLives.add(evt);
                        ++i;
                    } else {
                        break;
                    }
                }

                // Stops scanning further keys once the cap is reached inside the inner loop.
                if (MAX_LAST_OPENED_RESOURCE_COUNT == i) {
                    break;
                }
            }

            //  once the list is set, we init which live it will be shown
            initNextLiveView(getView());
        }
    }

    /**
     * Lit la liste de statistiques contenue dans le json
     * @param jsonStats: le json des statistiques
     */
    public void getStatData(final String jsonStats) {
        final JsonObject jsonRow = new JsonParser().parse(jsonStats).getAsJsonObject();
        final JsonArray jsonRow1 = jsonRow.get(KEY_STATS).getAsJsonArray();
        final Type type = new TypeToken<ArrayList<Map<String, Object>>>(){}.getType();
        final Map myMap = new Gson().fromJson(jsonRow1, type);
    }

    /**
     * Listener du viewPager
     * @param position
     */
    @Override
    public void onPageSelected(final int position) {
        // A page change, manual or from the timer, restarts the countdown, so every page stays a
        // full five seconds.
        mTimer.cancel();
        mViewPagerPosition = position;
        setUpTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops the timer from posting page changes to a pager whose view is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }

    /**
     * versDate true updates the start label and strDateA; false updates the end label and
     * strDateB.
     */
    public void setDate(final String date, final Boolean versDate){
        if(versDate) {
            DateDebut.setText(String.format(getString(R.string.from_date), date));
            strDateA = date;
        } else {
            DateFin.setText(String.format(getString(R.string.to_date), date));
            strDateB = date;
        }
    }

    /**
     * Callback Date Picker
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The picker returns epoch milliseconds under "date". They are formatted as dd/MM/yyyy and
        // parsed back, so the time of day is dropped before comparing. A start is accepted only if
        // not after the end, and an end only if not before the start; equal dates pass. For
        // example, with start 10/03/2024, picking end 09/03/2024 shows a toast and leaves strDateB
        // as it was. refreshDates runs whether or not the date was accepted.
        super.onActivityResult(requestCode, resultCode, data);
        long longtmp = data.getLongExtra("date", 0);
        Date temps = new Date(longtmp);

        SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
        String keep = myFormat.format(new Date(longtmp));
        String inputString1 = myFormat.format(temps);
        Date inputDate1 = temps;
        try {
            inputDate1 = myFormat.parse(inputString1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            if(requestCode == REQUEST_CODE_DATE_START) {
                if(strDateB != null) {
                    Date inputDate2 = myFormat.parse(strDateB);
                    if(inputDate1.compareTo(inputDate2) <= 0) {
                        setDate(keep, true);
                    } else {
                        Toast.makeText(mContext, "La date de début ne peut pas être supérieur à celle de fin.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    setDate(keep, true);
                }
            } else if(REQUEST_CODE_DATE_END == requestCode) {
                if(strDateA != null) {
                    Date inputDate2 = myFormat.parse(strDateA);
                    if(inputDate1.compareTo(inputDate2) >= 0) {
                        setDate(keep, false);
                    } else {
                        Toast.makeText(mContext, "La date de fin ne peut pas être inférieur à celle de début.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    setDate(keep, false);
                }
            }
            refreshDates();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * One page per blog article. getItemPosition returns POSITION_NONE, so notifyDataSetChanged
     * discards the old pages and rebuilds them from the new array.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        public JsonArray mJsonArray = null;

        CustomPagerAdapter() {
        }

        @Override
        public Object instantiateItem(final ViewGroup collection, final int pos) {
            final LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            //InflaterResource
            if (mJsonArray != null) {
                // When the array is null, getCount is 0, so the null branch below is not reached
                // through normal paging.
                final View layout = inflater.inflate(R.layout.cellule_chart_pager_blog, collection, false);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(mContext, BlogWebViewActivity.class);
                        // Opens the "link" field of the article at this page position in the
                        // in-app web view.
                        intent.putExtra("url_to_load", mJsonArray.get(pos).getAsJsonObject().get("link").getAsString());
                        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });

                final TextView titleBlog = layout.findViewById(R.id.cellule_home_pager_blog_title);
                // The title is read from title.rendered and converted from HTML.
                titleBlog.setText(Html.fromHtml(mJsonArray.get(pos).getAsJsonObject().get("title").getAsJsonObject().get("rendered").getAsString()));
                titleBlog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // After the first layout, the line limit is the box height divided by
                            // the line height, so a 120 px box with 40 px lines shows 3 lines. The
                            // listener is removed so this runs only once.
                            int maxLines = titleBlog.getHeight() / titleBlog.getLineHeight();
                            titleBlog.setMaxLines(maxLines);
                            titleBlog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });

                collection.addView(layout);
                return layout;
            } else {
                return null;
            }

        }

        @Override
        public int getCount() {
            return mJsonArray == null ? 0 : mJsonArray.size();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(final Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view == object;
        }
    }

    /**
     * Classe privée servant de structure de données pour le classement
     */
    private static class UserLadder {
        String mNickname;
        int mScore;

        UserLadder(final String nick, final int score) {
            mNickname = nick;
            mScore = score;
        }

        UserLadder() {}
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected String getTitle() {
        return "Accueil";
    }

    @Override
    public void getAllViews(final View view) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Subjects are sorted by parcours, then by their order, so each parcours' subjects appear
        // in sequence after filtering.
        if (Provider.CURSOR_LOADER_MATIERE_ID == id) { //  Matieres
            return Matiere.Matieres.getMatiereCursorLoaderFromParent(getActivity(), null, null, null, null, "matiere_parcours_id ASC, matiere_order ASC");
        } else if (Provider.CURSOR_LOADER_RESOURCE_ID == id) {
            // Only lessons are loaded, most recently opened first. The LIMIT is appended to the
            // sort clause so that at most five rows come back.
            return Resource.Resources.getResourceCursorLoaderFromParent(getActivity(), null, "resource_category_code=?", new String[]{"Leçons"}, null, "ressources_last_open DESC LIMIT " + MAX_LAST_OPENED_RESOURCE_COUNT);
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // A null or empty cursor returns early, so the views keep what they showed before.
        if (cursor == null || cursor.getCount() == 0)
            return;

        // Loader id 2 is handled as subjects and id 3 as lessons.
        if (2 == loader.getId()) {
            handleCursorMatieres(cursor);
        } else if (3 == loader.getId()) {
            handleCursorResources(cursor);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    private void handleCursorResources(final Cursor cursor) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Resources are built off the main thread, since building each one queries the content
        // resolver again. The rows are copied first, because the loader owns its cursor. UI
        // updates return through runOnUiThread.
        final ContentResolver resolver = activity.getContentResolver();
        // The loop also stops at row five. The copy is closed whether or not any row was read, and
        // the UI list changes only when there was at least one row.
        final Cursor rows = copyCursor(cursor);
        new Thread(() -> {
            if (!rows.isClosed() && rows.getCount() > 0 && rows.moveToFirst()) {
                final ArrayList<Resource> resourceList = new ArrayList<>();

                do {
                    final Resource resource = Resource.Resources.buildFromCursorWithChild(resolver, rows);
                    if (resource != null) {
                        resourceList.add(resource);
                    }
                } while (!rows.isClosed() && rows.moveToNext() && rows.getPosition() < MAX_LAST_OPENED_RESOURCE_COUNT);

                activity.runOnUiThread(() -> {
                    mResourcesListCourses.clear();
                    mResourcesListCourses.addAll(resourceList);
                    setCoursesVisibility();
                });
            }
            rows.close();
        }).start();
    }

    /**
     * Copies every row into an in-memory cursor, choosing the getter from each column's type; null
     * columns stay null. The source cursor is left past its last row.
     */
    private static Cursor copyCursor(final Cursor cursor) {
        final String[] columns = cursor.getColumnNames();
        final MatrixCursor copy = new MatrixCursor(columns);
        if (cursor.moveToFirst()) {
            do {
                final Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER: row[i] = cursor.getLong(i); break;
                        case Cursor.FIELD_TYPE_FLOAT: row[i] = cursor.getDouble(i); break;
                        case Cursor.FIELD_TYPE_BLOB: row[i] = cursor.getBlob(i); break;
                        case Cursor.FIELD_TYPE_STRING: row[i] = cursor.getString(i); break;
                        default: row[i] = null;
                    }
                }
                copy.addRow(row);
            } while (cursor.moveToNext());
        }
        return copy;
    }

    private void handleCursorMatieres(final Cursor cursor) {
        // The parcours map and the subject list are rebuilt from scratch on every load, so a
        // reload never duplicates rows.
        mMapParcoursNumbers = generateHashMapTitleAndParcoursId();
        mMatiereList.clear();
        cursor.moveToFirst();

        final int titleColumn = cursor.getColumnIndex("matiere_title");
        final int progressColumn = cursor.getColumnIndex("matiere_progress");
        final int parcoursColumn = cursor.getColumnIndex("matiere_parcours_id");
        final int dbIdColumn = cursor.getColumnIndex("_id");
        final int nbModulesColumn = cursor.getColumnIndex("matiere_nbr_modules");

        do {
            final MatiereProgression matProgr = new MatiereProgression(cursor.getString(parcoursColumn), cursor.getString(titleColumn), cursor.getInt(progressColumn));
            matProgr.mDbId = cursor.getString(dbIdColumn);
            matProgr.mNbModules = cursor.getInt(nbModulesColumn);
            mMatiereList.add(matProgr);
        } while (cursor.moveToNext());

        Set<String> keys = mMapParcoursNumbers.keySet();
        ArrayList<String> parcoursId = new ArrayList<>(keys);
        // HashMap keys have no defined order, so the reversed list is not sorted. Its first title
        // is the one filtered initially.
        Collections.reverse(parcoursId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.lone_text_spinner, parcoursId);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(this);

        if (!parcoursId.isEmpty()) {
            filterList(mMapParcoursNumbers.get(parcoursId.get(0)));
        }
    }

    /**
     * Maps each parcours title to its id. Rows come in ascending id order, so of two parcours with
     * the same title the higher id wins. An absent or empty cursor gives an empty map.
     */
    private HashMap<String, String> generateHashMapTitleAndParcoursId() {
        Cursor cursor = requireActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, null, null, "_id ASC ");
        HashMap<String, String> map = new HashMap<>();
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return map;
        }
        cursor.moveToFirst();
        do {
            map.put(cursor.getString(cursor.getColumnIndex("parcours_title")), cursor.getString(cursor.getColumnIndex("_id")));
        } while (cursor.moveToNext());
        cursor.close();
        return map;
    }

    /**
     * Rows fill by list index and only for resources with a nonzero last-open date. i starts at 1
     * and grows per shown row, so the empty-state text is hidden as soon as one row is shown.
     */
    private void setCoursesVisibility() {
        if (0 < mResourcesListCourses.size()) {
            int i = 1;
            for ( int j = 0; j < mResourcesListCourses.size(); j += 1 ) {
                if (0 != mResourcesListCourses.get(j).mLastOpenDate && mLastOpensCourses.length > j) {
                    mLastOpensCourses[j].setVisibility(View.VISIBLE);
                    mLastOpensCoursesContainer[j].setVisibility(View.VISIBLE);
                    mLastOpensCourses[j].setText(mResourcesListCourses.get(j).mTitle);
                    i += 1;
                }
            }

            if (1 < i) {
                mNoCoursesOpen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every event in the list gets a row as "subject, separator, module". update() caps the list
     * at five, which matches the five rows.
     */
    private void setLivesVisibility() {
        if (0 < mResourcesListLives.size()) {
            int i = 1;
            for ( int j = 0; j < mResourcesListLives.size(); j += 1 ) {
                    mNextLives[j].setVisibility(View.VISIBLE);
                    mNextLives[j].setText(mResourcesListLives.get(j).matiere + getString(R.string.separator_chevron) + mResourcesListLives.get(j).module);
                    i += 1;
            }

            if (1 < i) {
                mNbLive.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The spinner holds titles, so the selection is mapped back to its parcours id before
        // filtering.
        String item = (String) parent.getSelectedItem();
        filterList(mMapParcoursNumbers.get(item));
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys match the reads in onCreate, so the range and granularity survive recreation.
        bundle.putString("dateA", strDateA);
        bundle.putString("dateB", strDateB);
        bundle.putString("type", dateType);
    }

    /**
     * On Constuit la liste totale de connection et le temps total de connexion
     */
    private void parseGetStats(final String object) {
        Gson gson = new Gson();
        if(object != null) {
            // Each connection total is summed as seconds and shown as hours and minutes, with
            // hours not wrapped at 24. For example, 5400 s gives "01:30" and 90000 s gives
            // "25:00". The list is then passed to the calculator, and update() draws it.
            listConnection = gson.fromJson(object, new TypeToken<List<Connection>>() {}.getType());
            mTotalSeconds = 0;
            for(Connection connection: listConnection) {
                mTotalSeconds += connection.getTotal();
            }
            String dateText = String.format(Locale.FRANCE, "%02d:%02d", (int) (mTotalSeconds / 3600), (int) (mTotalSeconds % 3600 / 60));
            mTimeTotal.setText(dateText);
            chartDateCalculator.setListConnection(listConnection);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Json Null", Toast.LENGTH_SHORT).show();
        }
    }

    private void parseGetMyRank(String object) {
        JsonParser parser = new JsonParser();
        JsonObject element = parser.parse(object).getAsJsonObject();
        int weekRank = element.get("weekRank").getAsInt();
        double weekPoint = element.get("weekPoints").getAsDouble();
        DecimalFormat decimalFormat = new DecimalFormat("#");
        // The French ordinal suffix is "er" for rank 1 and "e" otherwise. The "#" pattern rounds
        // points to a whole number, so rank 2 with 12.6 points reads "2e - 13". The text is set
        // only when neither value is -1.
        String textToShow = weekRank + (1 == weekRank ? "er" : "e") + " - " + decimalFormat.format(weekPoint);
        if (-1 != weekRank && -1 != weekPoint)
            mPositionLadder.setText(textToShow);
    }

    /**
     * Fonction servant à filtrer les progressions de matieres
     * par id. Une matiere appartient à un Parcours. Cette fonction
     * sert à afficher que la progression de matieres qui appartiennent
     * au parcours desire.
     *
     * @param parcoursId Id du Parcours dont les matieres désirés appartiennent.
     */
    private void filterList(final String parcoursId) {
        // Objects.equals lets a null id match subjects whose parcours id is null. The old rows are
        // removed before the matching ones are added again.
        mMatieresDisplayed.clear();
        mParentMatiere.removeAllViewsInLayout();
        mParentMatiere.requestLayout();
        for (MatiereProgression progr : mMatiereList) {
            if (Objects.equals(progr.mParcoursId, parcoursId)) {
                mMatieresDisplayed.add(progr);
            }
        }
        displayMatiereProgress();
    }

    /**
     * Affiche les progressions de matieres d'un parcours (id choisi dans spinner): pb_horizontal et value(en %)
     */
    private void displayMatiereProgress() {
        // The pie shows the integer mean of the displayed percents. For 40, 55 and 70 it gets 165
        // / 3 = 55, and with no subjects it shows 0.
        int sum;
        if (mMatieresDisplayed.size() != 0) {
            sum = 0;
            for (int i = 0; i < mMatieresDisplayed.size(); i++) {
                sum += mMatieresDisplayed.get(i).mProgress;
                addNewMatiere(mParentMatiere, mMatieresDisplayed.get(i));
            }
            sum = sum / mMatieresDisplayed.size();
        } else
            sum = 0;
        pieChartCustom.startPieChart(mContext, sum);
    }

    /**
     * Ajoute une matière à la liste des matières d'un parcours.
     *
     * @param mLayout Layout dans laquelle on ajoute cette progression de matiere
     * @param mative  Une matiere dont on veut afficher sa progression
     */
    private void addNewMatiere(final LinearLayout mLayout, final MatiereProgression mative) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final View newMatiere = inflater.inflate(R.layout.dashboard_matiere_progress, null);
        ((TextView) newMatiere.findViewById(R.id.tv_matiere_name)).setText(mative.mTitle);
        ((TextView) newMatiere.findViewById(R.id.tv_matiere_progress_value)).setText(mative.mProgress + "%");
        final ProgressBar progress = newMatiere.findViewById(R.id.pb_matiere_progress);
        progress.setIndeterminate(false);
        progress.setMax(100);
        // The bar colour depends on progress: below 30 is red, 30–49 orange, 50–98 the high
        // colour, and 99 or more the done colour. So 98 is high and 99 done.
        if (30 > (mative.mProgress)) {
            progress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_progress_chart_red));
        } else if (50 > (mative.mProgress)) {
            progress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_progress_chart_orange));
        } else if (99 > (mative.mProgress)) {
            progress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_progress_chart_high));
        } else {
            progress.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.bg_progress_chart_done));
        }
        progress.setMinimumWidth(150);
        progress.setProgress(mative.mProgress);
        newMatiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the module list of this subject with its database id, module count, title
                // and a fixed colour.
                Intent matiereDetails = new Intent(getActivity(), ModuleListActivity.class);
                matiereDetails.putExtra("id_matiere", mative.mDbId);
                matiereDetails.putExtra("nbr_module", mative.mNbModules);
                matiereDetails.putExtra("matiere_name", mative.mTitle);
                matiereDetails.putExtra("matiere_color", "#ff86ebae");
                startActivity(matiereDetails);
            }
        });
        mLayout.addView(newMatiere);
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        //Inutile
    }

    @Override
    public void onClick(final View view) {
        // callError starts true and is cleared only after a module id is found. The finally block
        // therefore also shows the toast on the early return for an empty list and on any failed
        // lookup.
        boolean callError = true;
        try {
            if (mResourcesListCourses.isEmpty()) {
                return;
            }

            int position = -1;
            final int viewId = view.getId();
            // The view id becomes an index into the last-opened lessons list; any other id keeps
            // -1 and ends in the toast.
            if (viewId == R.id.last_open_1) {
                position = 0;
            } else if (viewId == R.id.last_open_2) {
                position = 1;
            } else if (viewId == R.id.last_open_3) {
                position = 2;
            } else if (viewId == R.id.last_open_4) {
                position = 3;
            } else if (viewId == R.id.last_open_5) {
                position = 4;
            } else if (viewId == R.id.next_live_1) {
                position = 0;
            } else if (viewId == R.id.next_live_2) {
                position = 1;
            } else if (viewId == R.id.next_live_3) {
                position = 2;
            } else if (viewId == R.id.next_live_4) {
                position = 3;
            } else if (viewId == R.id.next_live_5) {
                position = 4;
            }
            if (-1 != position && position < mResourcesListCourses.size()) {
                final Resource resource = mResourcesListCourses.get(position);
                // Lesson to theme to module: the module's database id opens its detail screen,
                // scrolled to this lesson.
                final Theme theme = Theme.Themes.getThemeFromId(mContext.getContentResolver(), resource.mThemeId, false);
                if (theme != null) {
                    final com.draledex.lib.data.provider.Module module = com.draledex.lib.data.provider.Module.Modules.getModuleFromId(mContext, theme.mModuleId);
                    if (module != null) {
                        final String moduleId = module.mDbId;
                        if (moduleId != null && !moduleId.isEmpty()) {
                            callError = false;
                            final Intent intent = new Intent(getActivity(), ModuleDetailActivity.class);
                            intent.putExtra("module_id", moduleId);
                            intent.putExtra("ScrollToResource", resource.mId);
                            startActivity(intent);
                        }
                    }
                }
            }
        } finally {
            if (callError) {
                Toast.makeText(mContext, getString(R.string.toast_chart_fragment_error_message_resource_not_found), Toast.LENGTH_LONG).show();
            }
        }
    }
}
