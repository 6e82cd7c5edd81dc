/*
 * Runs the app's main screen: a drawer whose expandable menu swaps fragments in a single
 * container, plus routing of notification taps, the download service binding and app-update
 * prompts. onCreate schedules a recurring sync job, builds the menu lists and adapter, shows the
 * home chart on a fresh start and routes any notification intent; userDataUpdated later refreshes
 * the header and rebuilds the menu and adapter. Menu clicks go through getSelectedFragment and
 * replaceFragment, whose tags let onBackPressed find the home, blog or suggestion fragment. The
 * download service is started in onCreate, bound in onStart, unbound in onStop and stopped in
 * onDestroy, and the internal-rules helper receives the same lifecycle calls.
 */
package com.draledex.lib.ui.mainActivity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.comm.ObservableTask.TaskFailedExecutor;
import com.draledex.lib.data.profile.AccessRights;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.notifications.GetGcmTokenTask;
import com.draledex.lib.notifications.MyNotificationManager;
import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.draledex.lib.services.stats.UpdateDataJob;
import com.draledex.lib.ui.SplashVideoActivity;
import com.draledex.lib.ui.assistance.FragmentAssistance;
import com.draledex.lib.ui.blog.BlogWebViewFragment;
import com.draledex.lib.ui.doorbell.DoorbellOpener;
import com.draledex.lib.ui.doorbell.logsExtractor.LogsExtractorForSupport;
import com.draledex.lib.ui.download.DownloadFragmentContainer;
import com.draledex.lib.ui.evaluation.EvaluationListFragment;
import com.draledex.lib.ui.eventCampus.EventCampusFragment;
import com.draledex.lib.ui.forum.presentation.ForumPostDetailActivity;
import com.draledex.lib.ui.forum.presentation.categoryselect.ForumCategorySelectFragment;
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment;
import com.draledex.lib.ui.home.ChartFragment;
import com.draledex.lib.ui.internalRules.InternalRules;
import com.draledex.lib.ui.internalRules.InternalRulesImpl;
import com.draledex.lib.ui.live.FragmentLiveView;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.AppUpdateChecker;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.data.RemoteAppVersionRepositoryImpl;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.cache.FetchRemoteAppsVersionCacheDataSourceImpl;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.datasource.remote.FetchRemoteAppsVersionServerDataSourceImpl;
import com.draledex.lib.ui.mainActivity.appUpdateChecker.domain.FetchRemoteAppVersionUseCase;
import com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandableListAdapter;
import com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandedMenuModel;
import com.draledex.lib.ui.mediastore.MatiereListFragment;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.draledex.lib.ui.messagerie.ConversationsListFragment;
import com.draledex.lib.ui.messagerie.MessagerieFragment;
import com.draledex.lib.ui.messagerie.MessagesListActivity;
import com.draledex.lib.ui.messagerie.MessagesListFragment;
import com.draledex.lib.ui.myteams.presentation.teamselect.TeamSelectFragment;
import com.draledex.lib.ui.planning.NewPlanningFragment;
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.draledex.lib.ui.suggestion.SuggestionFragment;
import com.draledex.lib.ui.wall.CommentsActivity;
import com.draledex.lib.ui.wall.PostListFragmentContainer;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_cache.Cache;
import com.draledex.module_cache.ReactiveCache;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.draledex.module_presentation_base.controllers.BackPressDispatcher;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.extensions.DrawerLayoutHelper;
import com.draledex.module_presentation_base.helpers.PermissionHelper;
import com.studilib.R;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

import kotlin.Unit;

/**
 * Besides being the activity, it is the conversation listener for messenger fragments, the drawer
 * open/close callback, the Observer of ObservableTask completions, the update-check listener and a
 * back-press dispatcher.
 */
public class MainActivity extends MyAbstractActivity implements ConversationsListFragment.ConversationListener, MyAbstractActivity.ChangeMenuStateOpenClose, Observer, AppUpdateChecker.Listener, BackPressDispatcher {

    /**
     * Counts notification POST tasks still running. handleStartFromNotifications raises it once
     * per task it creates, update lowers it once per completion, and only the completion that
     * brings it to zero starts the notifications fetch.
     */
    private int mPendingTaskNotification = 0;

    /**
     * True between onResume and onPause. userDataUpdated loads the avatar only while this is set;
     * otherwise onResume loads it when the activity next resumes.
     */
    private boolean isActive = false;

    /**
     * Adapter over mListDataHeader and listDataChild. It also holds the selected group and child
     * positions that drive highlighting; those positions are saved in onSaveInstanceState and
     * copied over when userDataUpdated replaces the adapter.
     */
    ExpandableListAdapter mMenuAdapter;

    // UI Widgets

    private DrawerLayout mDrawerLayout;
    private ExpandableListView mExpandableList;
    public static int WORKGROUP_POSITION = 1;
    private static final String ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED = "ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED";
    public static final String UPDATE_DATA_ACTION = "update_data_action";
    /**
     * Child labels per group. Only the events group ever gets an entry, and only when both lives
     * and campus events are available, so every other group has no children.
     */
    HashMap<ExpandedMenuModel, List<String>> listDataChild;
    List<ExpandedMenuModel> mListDataHeader;
    public NavigationView mNavigationView;
    private LogsExtractorForSupport mLogsExtractorForSupport;
    private DoorbellOpener mDoorbellOpener;

    private CircleProgressDialog mCircleProgressDialog;

    /**
     * Passed to fragments built from group clicks under the ANIMATION_PLAYED key; no other
     * assignment appears in this class, so the value sent is the one set here.
     */
    private boolean mAnimationsPlayed = false;

    public static final int CONTAINER_ID = R.id.container;

    /**
     * Built on first use by getAppUpdateChecker and set back to null in onDestroy.
     */
    private AppUpdateChecker mAppUpdateChecker = null;

    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; binding is asynchronous,
     * so it is still null right after bindService returns.
     */
    private DocumentDownloadService mDownloadService = null;
    /**
     * Set as soon as bindService is called, before the connection callback runs;
     * doUnbindDownloadService checks it so it never unbinds a connection that was not bound.
     */
    private boolean mIsDownloadServiceBounded = false;
    /**
     * Saved in the instance state so a recreated activity knows whether the start succeeded; a
     * false value makes onStart retry startDownloadService.
     */
    private boolean mIsDownloadServiceStarted = false;

    private final ServiceConnection mDownloadServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            mDownloadService = ((DocumentDownloadService.DocumentDownloadServiceBinder)service).getService();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            mDownloadService = null;
        }
    };

    private boolean mIsWelcomeSent = false;

    //region Fragments names

    private final static String TAG_FRAGMENT_HOME = "home_fragment";
    /**
     * These tags let onBackPressed look fragments up with findFragmentByTag; replaceFragment and
     * the notification routing assign the home, blog and suggestion tags, and the lives child
     * entry is added under the faq tag.
     */
    private final static String TAG_FRAGMENT_SUGGESTION = "suggestion_fragment";
    private final static String TAG_FRAGMENT_FAQ = "faq_fragment";
    private final static String TAG_FRAGMENT_BLOG = "blog_fragment";

    //endregion Fragments names

    //region Menu names

    public static final String MENU_NAME_WALL = "Mon fil";
    /**
     * Each name is both the drawer label and the routing key: click handlers compare the clicked
     * row's text to these constants and getSelectedFragment switches on them, so editing one
     * string changes both what is shown and what is matched.
     */
    public static final String MENU_NAME_LIVE = "Lives";
    public static final String MENU_NAME_CAMPUS = "Campus";
    public static final String MENU_NAME_WORKGROUP = "WorkGroup";
    public static final String MENU_NAME_FORUM = "Forum";
    public static final String MENU_NAME_MESSENGER = "Messagerie";
    public static final String MENU_NAME_COURSES = "Médiathèque";
    public static final String MENU_NAME_PLANNING = "Planning";
    public static final String MENU_NAME_EVENT = "Évènements";
    public static final String MENU_NAME_SUGGESTION = "Vos suggestions";
    public static final String MENU_NAME_ASSISTANCE = "Assistance";
    public static final String MENU_NAME_MYTEAMS = "My Teams";

    public static final String MENU_NAME_EVALUATION = "Evaluation";
    public static final String MENU_NAME_FORUM_FORMATEUR = "Forum Formateur";
    public static final String MENU_NAME_DISCONNECT = "Déconnexion";
    public static final String MENU_NAME_HOME = "Accueil";
    public static final String MENU_NAME_DOWNLOAD_MANAGER = "Téléchargements";
    public static final String MENU_NAME_DOORBEL = "Signaler un bug";
    public static final String MENU_NAME_PREF = "Préférences";
    public static final String MENU_NAME_BLOG = "Blog";

    /**
     * Bundle key under which mAnimationsPlayed is handed to fragments built from group clicks.
     */
    private static final String ANIMATION_PLAYED = "animation_played";
    private static final int PENDING_INTENT_ALARM_BROADCAST_RECEIVER = 123;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


    //endregion Menu names

    //region Override methods

    private InternalRules internalRules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLogs.d("OnCreate MainActivity");
        setContentView(R.layout.main_activity);

        // Recurring sync job with a fixed tag. The window of 6 * 3600 to 6 * 3600 + 120 seconds
        // means a run between 21600 s (six hours) and 21720 s after the previous one, only with a
        // network and with exponential retry. Because replace-current is false, scheduling again
        // on every onCreate keeps a job already scheduled under the same tag.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));
        //lancement de la synchronisation
        Job myJob = dispatcher.newJobBuilder()
                .setService(UpdateDataJob.class)
                .setTag("my-unique-tag")
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(6 * 3600, (6 * 3600) + 120))
                .setReplaceCurrent(false)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_ANY_NETWORK)
                .build();
        // mustSchedule throws when the dispatcher cannot schedule, rather than returning a result
        // code the way schedule does.
        dispatcher.mustSchedule(myJob);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        // Fill the menu
        prepareMenuAndSubMenu();

        mExpandableList = (ExpandableListView) findViewById(R.id.navigationmenu);

        // The adapter reads the lists that prepareMenuAndSubMenu has just filled, so that call has
        // to come first.
        mMenuAdapter = new ExpandableListAdapter(this, mListDataHeader, listDataChild, mExpandableList);
        mExpandableList.setAdapter(mMenuAdapter);

        // Listeners are set on the list view rather than on the adapter, so they are registered
        // again whenever the adapter is replaced, as userDataUpdated does.
        handleClickOnExpandableList();
        setmMenuStateOpenCloseListener(this);

        // Fresh start only. After a recreation the fragment manager restores the previous
        // fragment, and adding home again here would replace it.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, ChartFragment.newInstance(), TAG_FRAGMENT_HOME)
                    .commit();

            // The token task runs only when checkPlayServices reports success. An
            // UnsupportedOperationException from the check or the task shows a short toast instead
            // of crashing the activity.
            try {
                if (checkPlayServices()) {
                    new GetGcmTokenTask(getApplicationContext()).execute();
                }
            } catch (UnsupportedOperationException e) {
                Toast.makeText(this, "not  supported on this device", Toast.LENGTH_SHORT).show();
            }

        }

        // When connected, userDataUpdated fills the header and rebuilds the menu lists and
        // adapter, so they are built twice during this onCreate.
        if (mUserLMS.isConnected()) {
            this.supportInvalidateOptionsMenu();
            userDataUpdated();
        }

        ((TextView) mNavigationView.findViewById(R.id.nav_userName)).setTextSize(20f);

        // The selection is restored after userDataUpdated has swapped adapters, so it lands on the
        // adapter now in use. If a key is missing, getInt returns 0, which selects the first
        // group, Home.
        if (null != savedInstanceState) {
            mMenuAdapter.setmLastGroupSelected(savedInstanceState.getInt("groupPosition"));
            mMenuAdapter.setmLastChildSelected(savedInstanceState.getInt("childPosition"));

            // A saved false value makes onStart try to start the service again.
            mIsDownloadServiceStarted = savedInstanceState.getBoolean(ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED, false);
        }

        mLogsExtractorForSupport = new LogsExtractorForSupport(this);
        mDoorbellOpener = new DoorbellOpener(this);
        mCircleProgressDialog = new CircleProgressDialog(this, false);
        // MyNotificationManager is initialised before any notification intent is routed.
        MyNotificationManager.getInstance(this);
        // Routing runs after the home fragment commit, so a notification target replaces home in
        // the container.
        handleStartFromNotifications(getIntent());

        startDownloadService();

        // Built here only if a connected user with an id and token is present; otherwise onStart
        // creates it once the conditions hold.
        if (isConditionsForInternalRulesAreMet()) {
            internalRules = new InternalRulesImpl(this, getSupportFragmentManager(), mUserLMS.mId, mUserLMS.mToken);
        }
    }

    /**
     * All three must hold: connected, with a non-null id and a non-null token, because the rules
     * helper is built from both values.
     */
    private boolean isConditionsForInternalRulesAreMet() {
        return mUserLMS.isConnected() && mUserLMS.mId != null && mUserLMS.mToken != null;
    }

    /**
     * Records whether startService succeeded. Any exception leaves the flag false, which makes
     * doBindDownloadService and doUnbindDownloadService return early and makes onStart retry.
     */
    private void startDownloadService() {
        try {
            startService(new Intent(this, DocumentDownloadService.class));
            mIsDownloadServiceStarted = true;
        }
        catch (final Exception e) {
            mIsDownloadServiceStarted = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!mIsDownloadServiceStarted) {
            startDownloadService();
        }
        // Binding needs a started service; doBindDownloadService returns early and logs otherwise.
        doBindDownloadService();

        //Check update is only when user is connected and if the device has an internet connection
        if (mUserLMS.isConnected() && ConnectivityHelper.isConnectedToNetwork(this)) {
            // getAppUpdateChecker reuses one checker per activity instance. Registering before the
            // async check lets its result reach onAppUpdateAvailable; onStop unregisters.
            AppUpdateChecker appUpdateChecker = getAppUpdateChecker();
            appUpdateChecker.registerListener(this);
            appUpdateChecker.isAppUpdateAvailableAsync();
        }

        // The upload listener is set here and cleared in onStop, so progress is shown only while
        // the screen is visible. The dialog opens when an upload starts and closes when it ends,
        // whether it succeeded or not.
        mDoorbellOpener.setUploadListener(new DoorbellOpener.Listener() {
            @Override
            public void onUploadStart() {
                mCircleProgressDialog.setMessage(getString(R.string.please_wait));
                mCircleProgressDialog.show();

            }

            @Override
            public void onUploadTerminated(final boolean isSuccessful) {
                mCircleProgressDialog.dismiss();
            }
        });
        // If onCreate ran without a connected user, the rules helper is created here once the
        // conditions hold; start then runs on every onStart.
        if (internalRules == null && isConditionsForInternalRulesAreMet())
            internalRules = new InternalRulesImpl(this, getSupportFragmentManager(), mUserLMS.mId, mUserLMS.mToken);
        if (internalRules != null)
            internalRules.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes what onStart set up: the service binding, the update listener, the progress
        // dialog and the upload listener.
        doUnbindDownloadService();
        // getAppUpdateChecker creates a checker when none exists, so this call never works on
        // null.
        getAppUpdateChecker().unregisterListener(this);
        mCircleProgressDialog.dismiss();
        mDoorbellOpener.setUploadListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rules helper is told of resume before the avatar refresh below.
        if (internalRules != null)
            internalRules.onResume();
        isActive = true;
        // With a non-empty token, the name is set to size 14, overriding the 20 set in onCreate,
        // and the avatar is loaded with Glide caching both the source and the transformed image on
        // disk.
        if (null != mUserLMS.mToken && !mUserLMS.mToken.isEmpty()) {
            final TextView tvUserName = (TextView) mNavigationView.findViewById(R.id.nav_userName);
            final ImageView ivPortrait = (ImageView) mNavigationView.findViewById(R.id.nav_avatarPix);

            tvUserName.setTextSize(14f);
            final RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(MainActivity.this).load(mUserLMS.mProfilePicture).apply(options).into(ivPortrait);
        }
        // Each resume passes the application context to the TaskFailedExecutor singleton's
        // executeTask.
        TaskFailedExecutor.getInstance().executeTask(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that userDataUpdated stops loading the avatar while paused.
        isActive = false;
        if (internalRules != null)
            internalRules.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dropping the checker means a later getAppUpdateChecker call would build a new one.
        mAppUpdateChecker = null;
        if (internalRules != null)
            internalRules.onDestroy();
        // release runs only if the connection had delivered the service.
        if (null != mDownloadService) {
            mDownloadService.release();
        }
        // Stopping is attempted whatever mIsDownloadServiceStarted says; any exception is
        // swallowed so super.onDestroy still runs.
        try {
            stopService(new Intent(this, DocumentDownloadService.class));
        }
        catch (final Exception e) {

        }
	    super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMenuAdapter != null) {
            // These keys match the ones onCreate reads back; with no adapter, nothing is stored
            // and the restore falls back to 0.
            outState.putInt("groupPosition", mMenuAdapter.getmLastGroupSelected());
            outState.putInt("childPosition", mMenuAdapter.getmLastChildSelected());

        }
        // Stored even without an adapter, so the start state always survives recreation.
        outState.putBoolean(ARG_BUNDLE_DOWNLOAD_SERVICE_STARTED, mIsDownloadServiceStarted);
    }

    //endregion override Methods

    //region UI Methods

    /**
     * Handle click on expandable menu
     */
    private void handleClickOnExpandableList() {

        // Group clicks: returning true consumes the click so the list neither expands nor
        // collapses the group; returning false lets the list apply its default toggle.
        mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {


                // The row's label decides the action, so matching depends on the displayed strings
                // equalling the MENU_NAME constants.
                TextView textView = view.findViewById(R.id.submenu);

                // We check if item is Disconnect, if Yes, Disconnect
                if (textView.getText().toString().equals(MENU_NAME_DISCONNECT)) {
                    // Highlight the disconnect row before leaving; disconnect finishes this
                    // activity once the preferences have been cleared.
                    expandableListView.setSelectedGroup(expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)));
                    disconnect();
                    return true;
                } // We check if item is bug report, if Yes, extract the logs and open the report dialog
                else if (textView.getText().toString().equals(MENU_NAME_DOORBEL)) {
                    // Log extraction needs permissions. On partial or plain denial the callback
                    // asks again; when the system refuses the request it opens the report dialog
                    // without a log file.
                    mLogsExtractorForSupport.requestUserPermission(new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionGranted() {
                            // The extracted log file is attached to the report dialog.
                            File logFile = mLogsExtractorForSupport.extractFileLog();
                            mDoorbellOpener.showDialog(logFile);
                        }

                        @Override
                        public void onIndividualPermissionGranted(String[] grantedPermission) {
                            Log.e("MainActivity", "Doorbell - onIndividualPermissionGranted: Some permission(s) still missing. Log extraction FAILED");
                            // Passing this registers the same callback again, so the request
                            // repeats until granted or refused by the system.
                            mLogsExtractorForSupport.requestUserPermission(this);
                        }

                        @Override
                        public void onPermissionDenied() {
                            Log.e("MainActivity", "Doorbell - onPermissionDenied: Log extraction FAILED");
                            mLogsExtractorForSupport.requestUserPermission(this);
                        }

                        @Override
                        public void onPermissionDeniedBySystem() {
                            Log.e("MainActivity", "Doorbell - onPermissionDeniedBySystem: Log extraction FAILED");
                            // With null, the report dialog opens with no log file attached.
                            mDoorbellOpener.showDialog(null);
                        }
                    });
                    // Close the drawer whatever the permission outcome.
                    mDrawerLayout.closeDrawer(GravityCompat.START, true);
                    // NOTE: this return false to close the group expand item
                    return false;
                } else if (i != mMenuAdapter.getmLastGroupSelected() && ((TextView) view.findViewById(R.id.submenu)).getText().toString().equals("Évènements")) {
                    mMenuAdapter.notifyDataSetChanged();
                    ((ImageView) view.findViewById(R.id.iconimage)).setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.secondaryColor));
                    textView.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.secondaryColor));
                    expandableListView.setSelectedGroup(expandableListView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)));
                    // return false to let the group expand
                    return false;


                } else if (i != mMenuAdapter.getmLastGroupSelected()) {

                    // A different group: record it as selected and clear the child selection, with
                    // -1 meaning none, then redraw.
                    mMenuAdapter.setmLastGroupSelected(i);
                    mMenuAdapter.setmLastChildSelected(-1);
                    mMenuAdapter.notifyDataSetChanged();

                    final String selectedmenuItem = textView.getText().toString();

                    final Bundle bundle = new Bundle();
                    // Fragments built from this click receive mAnimationsPlayed under
                    // ANIMATION_PLAYED in this bundle.
                    bundle.putBoolean(ANIMATION_PLAYED, mAnimationsPlayed);

                    // Only connected users navigate; otherwise the click is still consumed and
                    // nothing happens.
                    if (mUserLMS.isConnected() && !textView.getText().toString().equals(MENU_NAME_DOORBEL)) {
                        mCircleProgressDialog.show();
                        // The fragment swap waits until the drawer has finished closing, then
                        // builds the fragment through getSelectedFragment, which also sets the
                        // toolbar title, and commits it. The progress dialog shown just before is
                        // dismissed on commit through runOnCommit.
                        DrawerLayoutHelper.closeDrawer(mDrawerLayout, GravityCompat.START, true, () -> {
                            final Fragment newFragment = getSelectedFragment(selectedmenuItem, bundle);
                            final Runnable runOnCommit = () -> mCircleProgressDialog.dismiss();
                            replaceFragment(newFragment, runOnCommit);
                            // The callback is a Kotlin function type, so the Java lambda has to
                            // return Unit.INSTANCE.
                            return Unit.INSTANCE;
                        });
                    }
                    return true;
                }
                // Clicking the group that is already selected ends here, so the list toggles it
                // and nothing reloads.
                return false;
            }
        });

        // Children exist only under the events group, holding the lives and campus entries.
        mExpandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (mUserLMS.isConnected()) {

                    // Marks the events group by name; the explicit positions set just after
                    // determine the final selection.
                    setMenuCheckedWithName(MENU_NAME_EVENT);

                    mMenuAdapter.setmLastChildSelected(childPosition);
                    mMenuAdapter.setmLastGroupSelected(groupPosition);
                    mMenuAdapter.notifyDataSetChanged();
                    // Checks the child's flat position so the list shows it as the checked item.
                    parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);

                    // The title is taken from the clicked header's child list; for the events
                    // group, child 0 gives "Lives" and child 1 gives "Campus", in the order
                    // prepareMenuAndSubMenu added them.
                    final String title = listDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);

                    getSupportActionBar().setTitle(title);
                    mCircleProgressDialog.show();

                    DrawerLayoutHelper.closeDrawer(mDrawerLayout, GravityCompat.START, true, () -> {
                        final Runnable runOnCommit = () -> mCircleProgressDialog.dismiss();
                        // Only the two known child titles load a fragment. commitAllowingStateLoss
                        // lets the commit go through even if state was saved while the drawer was
                        // closing.
                        if (title.equals(MENU_NAME_LIVE)) {
                            final Fragment lives = FragmentLiveView.newInstance(4);
                            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(CONTAINER_ID, lives, TAG_FRAGMENT_FAQ).runOnCommit(runOnCommit).commitAllowingStateLoss();
                        } else if (title.equals(MENU_NAME_CAMPUS)) {
                            final EventCampusFragment fragment = EventCampusFragment.Companion.newInstance();
                            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(CONTAINER_ID, fragment).runOnCommit(runOnCommit).commitAllowingStateLoss();
                        }
                        return Unit.INSTANCE;
                    });
                }
                // Always consumes the click, connected or not.
                return true;
            }
        });
    }

    //endregion UI Methods

    //region Actions

    private void disconnect() {
        //We erase the token contained in the sharedPreferences
        ReportConnection.getInstance().onUserDisconnected();

        final Cache<?> cacheForum = new Cache<>();
        cacheForum.destroy();
        final ReactiveCache<?> cacheNotification = new ReactiveCache<>();
        cacheNotification.destroy();
        // The session ends only if clearing the default preferences commits; after a failed commit
        // the user stays on this screen. CLEAR_TOP together with finish leaves the splash activity
        // as the entry point.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit()) {
            UserLMS.disconnect(getApplicationContext());
            Intent intent = new Intent(this, SplashVideoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    //endregion Actions

    //region Methods initialisation Navigation menu

    private void prepareMenuAndSubMenu() {


        // Lists are created anew on each call, so calling again, as userDataUpdated does, rebuilds
        // the menu instead of appending to it. Group order follows the add calls, and Home is
        // added first, which is why other code resets the selection to group 0.
        listDataChild = new HashMap<>();
        mListDataHeader = new ArrayList<>();

        ExpandedMenuModel item;

        // We add the different menu and submenu
        addItemToDrawer(MENU_NAME_HOME, R.drawable.menu_icon_home_2);

        addItemToDrawer(MENU_NAME_WALL, R.drawable.menu_icon_wall);

        addItemToDrawer(MENU_NAME_COURSES, R.drawable.menu_icon_mediastore);

        addItemToDrawer(MENU_NAME_EVALUATION, R.drawable.ic_quizz_type);

        // Resource booleans switch optional entries on or off for the current resource
        // configuration.
        if (getResources().getBoolean(R.bool.is_planning_available)) {
            addItemToDrawer(MENU_NAME_PLANNING, R.drawable.menu_icon_calendar);
        }

        final boolean isLiveAvailable = getResources().getBoolean(R.bool.is_live_available);

        // Les Live de l'équipe formation
        // les Events de l'équipe Campus
        // Si ni l'un ni l'autre, on masque tout, Si l'un ou l'autre dispo, on l'affiche directemment (pas de sous titre)
        // Si les 2 dispo dispo on ajoute un sous menu

        boolean isCampusEventsAvailable = !UserLMS.getInstance(this).isProspect() && getResources().getBoolean(R.bool.is_school_group_studi);

        // Les live directos
        if (isLiveAvailable || isCampusEventsAvailable) {
            // Si les 2 affichent un sous menu
            if (isLiveAvailable && isCampusEventsAvailable) {
                // Both available: one events group whose children are Lives then Campus. This
                // happens when the live flag is on, the user is not a prospect and the
                // school-group flag is on; with neither available, nothing is added.
                item = addItemToDrawer(MENU_NAME_EVENT, R.drawable.menu_icon_live);
                List<String> listLive = new ArrayList<>();
                listLive.add(MENU_NAME_LIVE);
                listLive.add(MENU_NAME_CAMPUS);
                listDataChild.put(item, listLive);
            }
            // le menu Live
            else if (isLiveAvailable && !isCampusEventsAvailable) {
                // With only one of the two, its entry stands alone as a plain group with the live
                // icon, and no children are registered.
                addItemToDrawer(MENU_NAME_LIVE, R.drawable.menu_icon_live);
            }
            // le menu Campus
            else if (!isLiveAvailable && isCampusEventsAvailable) {
                addItemToDrawer(MENU_NAME_CAMPUS, R.drawable.menu_icon_live);
            }
        }

        // An empty access-rights list triggers disconnect, yet building continues after the call
        // returns, so the list is still completed.
        if (UserLMS.getInstance(getApplicationContext()).accessRights.isEmpty()) {
            disconnect();
        }

        // The teams entry depends on the TEAMS access right.
        if (UserLMS.getInstance(MainActivity.this).accessRights.contains(AccessRights.TEAMS)) {
            addItemToDrawer(MENU_NAME_MYTEAMS, R.drawable.ic_users);
        }

        addItemToDrawer(MENU_NAME_FORUM, R.drawable.menu_icon_forum);

        // Trainers get an extra forum entry, which getSelectedFragment maps to a posts list.
        if (UserLMS.getInstance(getApplicationContext()).isFormateur()) {
            addItemToDrawer(MENU_NAME_FORUM_FORMATEUR, R.drawable.menu_icon_forum);
        }

        addItemToDrawer(MENU_NAME_MESSENGER, R.drawable.menu_icon_email);

        if (getResources().getBoolean(R.bool.is_blog_available)) {
            addItemToDrawer(MENU_NAME_BLOG, R.drawable.ic_blog);
        }

        addItemToDrawer(MENU_NAME_DOWNLOAD_MANAGER, R.drawable.ic_menu_download_manager);

        if (getResources().getBoolean(R.bool.is_suggestion_available)) {
            addItemToDrawer(MENU_NAME_SUGGESTION, R.drawable.menu_icon_suggestion);
        }

        if (getResources().getBoolean(R.bool.is_assistance_available)) {
            addItemToDrawer(MENU_NAME_ASSISTANCE, R.drawable.menu_icon_assistance);
        }

        if (getResources().getBoolean(R.bool.is_doorbell_available)) {
            addItemToDrawer(MENU_NAME_DOORBEL, R.drawable.ic_menu_alert);
        }

        // Disconnect is always the last group.
        addItemToDrawer(MENU_NAME_DISCONNECT, R.drawable.ic_power);
    }

    /**
     * Utility method to add a group item
     *
     * @param iconImage name of the menu
     * @param iconName  drawable resource of the menu icon
     * @return the added item
     */
    private ExpandedMenuModel addItemToDrawer(final String iconImage, final int iconName) {
        // The label is passed as the model's first argument and the drawable id as the second; the
        // model is appended to the headers and returned so a caller can attach children to it.
        final ExpandedMenuModel itemName = new ExpandedMenuModel(iconImage, iconName);
        mListDataHeader.add(itemName);
        return itemName;
    }

    //endregion Methods initialisation navigation menu

    //region Methods choose fragment when clicked on Navigation menu

    public void setMenuCheckedWithName(final String nameMenu) {

        // Linear scan for the first header whose getIconName() equals the name; its index becomes
        // the adapter's selected group, so Home gives 0. No match leaves the selection unchanged,
        // and nothing is redrawn here, so the change shows on the next notifyDataSetChanged.
        int position = 0;
        for (ExpandedMenuModel item : mListDataHeader) {
            if (nameMenu.equals(item.getIconName())) {
                mMenuAdapter.setmLastGroupSelected(position);
                break;
            }
            position++;
        }

    }

    //endregion Methods choose fragment when clicked on Navigation menu

    //region Success or failure methods

    /**
     * Called when an ObservableTask ends
     *
     * @param o   the observable
     * @param arg the type of request we were doing.
     */
    @Override
    public void update(Observable o, Object arg) {
        // 17 and 18: read and deleted notifications tasks, 19: single notification task
        if (Integer.parseInt(arg.toString()) == ObservableTask.POST_NOTIFICATION_DELETED || Integer.parseInt(arg.toString()) == ObservableTask.POST_NOTIFICATION_READED) {
            // Each finished POST lowers the counter, and the one that brings it to zero fetches
            // notifications for the same id. Example: with deleted and read ids both pending, the
            // counter starts at 2, the first completion leaves 1, and the second leaves 0 and
            // starts GET_NOTIFICATIONS.
            --mPendingTaskNotification;
            if (mPendingTaskNotification == 0)
                new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, ((ObservableTask) o).getmId()).addObserver(this);
        }
        // arg has to be a numeric string or Integer, since parseInt throws otherwise. After the
        // fetch, the notification with the task's id, if now stored, is marked read with the
        // current time unless it already has a read date.
        if (Integer.parseInt(arg.toString()) == ObservableTask.GET_NOTIFICATIONS) {
            String id = ((ObservableTask) o).getmId();
            final Notification notification = Notification.Notifications.getNotificationFromId(getApplicationContext(), id);

            if (notification != null) {
                if (notification.mReadDate == null || notification.mReadDate.isEmpty()) {
                    // The current time in milliseconds is passed as a string and converted by
                    // UtilDate to the API's ISO form.
                    Notification.Notifications.setReaded(getApplicationContext(), notification, UtilDate.getIsoForApiFromTimeStamp(((Long) System.currentTimeMillis()).toString(), getApplicationContext()));
                }
            }
        }

    }


    /**
     * Handles an activity start from a clicked notification
     */
    private void handleStartFromNotifications(final Intent intent) {
        // Notification type strings as received in the type extra; each maps to a destination in
        // the switch below.
        final String MESSENGER_NOTIF = "MESSENGER_NEWMESSAGE";
        final String AJOUT_RESSOURCE_OU_LIVE = "EVENT_CREATED";
        final String AJOUT_LIVE_CAMPUS = "CAMPUS_INFO";
        final String MODIF_DATE_CURSUS_A_VENIR = "COURSE_UPDATED";
        final String MODIF_DATE_EVENT_A_VENIR = "EVENT_DATE_UPDATED";
        final String MODIF_DATE_EVENT_CAMPUS_A_VENIR = "CAMPUS_DATE_UPDATED";
        final String REPLAY_AVAILABLE = "EVENT_REPLAY_AVAILABLE";
        final String AJOUT_NOUVEAU_POST = "FORUM_POST";
        final String DEBUT_EVENT = "EVENT_WILL_START";
        final String AJOUT_COMMENTAIRE = "FORUM_COMMENT";
        final String AJOUT_REP_OU_COMMENT = "FORUM_REPLY";
        final String AJOUT_MESSAGE_FORMATEURS = "FORUM_FORMATEUR";
        final String EVENT_WILL_CANCELED = "EVENT_CANCELED";
        final String NEWS_BLOG = "BLOG";
        final String APP_UPDATE = "APP_UPDATE";
        final String WALL_COMMENT = "WALL_COMMENT";
        final String WALL_COMMENT_LIKE = "WALL_COMMENT_LIKE";
        final String WALL_LIKE = "WALL_LIKE";
        final String WALL_POST = "WALL_POST";
        final String WG_COMMENT = "WG_COMMENT";
        final String WG_COMMENT_LIKE = "WG_COMMENT_LIKE";
        final String WG_LIKE = "WG_LIKE";
        final String WG_POST = "WG_POST";

        // Only intents carrying a type extra are routed; notificationId and targetId are read from
        // the same intent.
        if (null != intent && intent.getStringExtra("type") != null) {

            final String notificationId = intent.getExtras().getString("notificationId");

            final Notification notification = Notification.Notifications.getNotificationFromId(getApplicationContext(), notificationId);

            // A locally stored notification only needs marking as read; otherwise the pending
            // preference strings decide which server calls run first.
            if (notification != null) {
                if (notification.mReadDate == null || notification.mReadDate.isEmpty()) {
                    Notification.Notifications.setReaded(getApplicationContext(), notification, UtilDate.getIsoForApiFromTimeStamp(((Long) System.currentTimeMillis()).toString(), getApplicationContext()));
                }
            } else {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // These strings are sent as payloads to the deleted and read POST tasks; an empty
                // string means that task is not needed.
                final String notificationDeletedIds = prefs.getString("key_deleted_notifications_ids", "");
                final String notificationReadIds = prefs.getString("key_readed_notifications_ids", "");

                // Deleted ids pending: counter 1, or 2 if read ids are also pending, with one task
                // each. Only read ids pending: counter 1 and one task. Neither pending: a direct
                // fetch that leaves the counter alone.
                if (!notificationDeletedIds.isEmpty()) {
                    mPendingTaskNotification++;
                    if (!notificationReadIds.isEmpty()) {
                        ++mPendingTaskNotification;
                        new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, notificationReadIds, notificationId).addObserver(this);
                    }
                    new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_DELETED, notificationDeletedIds, notificationId).addObserver(this);
                } else if (notificationDeletedIds.isEmpty() && !notificationReadIds.isEmpty()) {
                    mPendingTaskNotification++;
                    new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, notificationReadIds, notificationId).addObserver(this);
                } else if (notificationDeletedIds.isEmpty() && notificationReadIds.isEmpty()) {
                    // Nothing pending: fetch straight away; update then marks the notification
                    // read once the fetch completes.
                    new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, notificationId).addObserver(this);
                }
            }
            //Send a gaTiming to analytics if the notification is clicked
            Notification.sendGaTimingNotifClicked(getApplicationContext(), intent.getStringExtra("type"));

            //Start new intent
            final Bundle bundle = new Bundle();

            // The type was checked non-null above, so switching on the string cannot throw for
            // null here.
            switch (intent.getStringExtra("type")) {
                case MESSENGER_NOTIF:
                    setMenuCheckedWithName(MENU_NAME_MESSENGER);
                    // targetId must parse as an int for this case and for the planning, forum and
                    // campus cases; parseInt throws otherwise.
                    bundle.putInt("arg_selected_conversation", Integer.parseInt(intent.getStringExtra("targetId")));
                    Fragment newFragment = getSelectedFragment(MENU_NAME_MESSENGER, bundle);
                    getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragment).commit();
                    String url = "";
                    // The conversation opens with an empty image url, term and participants, as a
                    // fragment beside the list on tablets or as a separate activity on phones.
                    getAConversation(url, intent.getStringExtra("targetId"), "", "");
                    break;
                case AJOUT_RESSOURCE_OU_LIVE:
                case DEBUT_EVENT:
                case REPLAY_AVAILABLE:
                case MODIF_DATE_EVENT_A_VENIR:
                case EVENT_WILL_CANCELED:
                    // Event-type notifications open the event detail with its id and the
                    // participation value taken from the intent.
                    Intent planningEvent = new Intent(getApplicationContext(), PlanningEventDetailActivity.class);
                    planningEvent.putExtra("planning_event_id", Integer.parseInt(intent.getStringExtra("targetId")));
                    planningEvent.putExtra("will_participate_event_value", intent.getStringExtra("will_participate_event_value"));
                    planningEvent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(planningEvent);
                    break;
                case AJOUT_COMMENTAIRE:
                case AJOUT_NOUVEAU_POST:
                case AJOUT_REP_OU_COMMENT:
                    setMenuCheckedWithName(MENU_NAME_FORUM);
                    Fragment newFragmentForum = getSelectedFragment(MENU_NAME_FORUM, bundle);
                    getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentForum).commit();
                    // The forum list is placed in the container before the post detail starts, so
                    // MainActivity shows the forum once the detail is closed.
                    Intent intentForum = new Intent(this, ForumPostDetailActivity.class);
                    intentForum.putExtra("id_question", Integer.parseInt(intent.getStringExtra("targetId")));
                    intentForum.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentForum);
                    break;
                case AJOUT_LIVE_CAMPUS:
                case MODIF_DATE_EVENT_CAMPUS_A_VENIR:
                    Intent intentCampus = new Intent(getApplicationContext(), PlanningEventCampusDetailActivity.class);
                    intentCampus.putExtra("planning_event_campus_id", Integer.parseInt(intent.getStringExtra("targetId")));
                    intentCampus.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentCampus);
                    break;
                // No destination for this type: the current screen stays.
                case MODIF_DATE_CURSUS_A_VENIR:
                    // Mediathèque
                    break;
                case AJOUT_MESSAGE_FORMATEURS:
                    setMenuCheckedWithName(MENU_NAME_FORUM_FORMATEUR);
                    Fragment newFragmentForumFormateur = getSelectedFragment(MENU_NAME_FORUM_FORMATEUR, bundle);
                    getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentForumFormateur).commit();
                    Intent intentForumFormateur = new Intent(this, ForumPostDetailActivity.class);
                    intentForumFormateur.putExtra("id_question", Integer.parseInt(intent.getStringExtra("targetId")));
                    intentForumFormateur.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentForumFormateur);
                    break;
                case NEWS_BLOG:
                    Fragment newFragmentBlog = getSelectedFragment(MENU_NAME_BLOG, bundle);
                    getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentBlog, TAG_FRAGMENT_BLOG).commit();
                    setMenuCheckedWithName(MENU_NAME_BLOG);
                    break;
                case APP_UPDATE:
                    // Same prompt as a non-forced update: a store button and a close button.
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder
                            .setTitle("Mise à jour")
                            .setMessage("Une nouvelle version de l'application est disponible.")
                            .setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String urlToGo = getString(R.string.playstore_url_app);
                                    Intent goToStore = new Intent(Intent.ACTION_VIEW);
                                    goToStore.setData(Uri.parse(urlToGo));
                                    startActivity(goToStore);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton("Fermer", null)
                            .show();
                    break;
                case WALL_COMMENT:
                case WALL_COMMENT_LIKE:
                case WALL_LIKE:
                case WALL_POST:
                case WG_COMMENT:
                case WG_COMMENT_LIKE:
                case WG_LIKE:
                case WG_POST:
                    Fragment newFragmentWall = getSelectedFragment(MENU_NAME_HOME, bundle);
                    getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentWall, TAG_FRAGMENT_HOME).commit();
                    Intent intentPost = new Intent(getApplicationContext(), CommentsActivity.class);
                    // Wall and workgroup ids arrive as two parts separated by ':', and the second
                    // part is the post id, so "a:57" gives "57". A targetId without ':' throws
                    // ArrayIndexOutOfBoundsException.
                    intentPost.putExtra("arg_post_id", intent.getExtras().getString("targetId").split(":")[1]);
                    intentPost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentPost);
                    setMenuCheckedWithName(MENU_NAME_WALL);
                    break;
                default:
                    // Unknown types fall back to home.
                    Fragment newFragmentHome = ChartFragment.newInstance();
                    getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentHome, TAG_FRAGMENT_HOME).commit();
                    setMenuCheckedWithName(MENU_NAME_HOME);
                    break;
            }
            // Whatever was opened, an open drawer is closed.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                mDrawerLayout.closeDrawer(GravityCompat.START, true);
        }
    }

    //Check if the google play services is installed
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A user-resolvable error shows the Play services fix
        // dialog; any other failure finishes this activity. Both failures return false, so
        // onCreate starts no token task.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                MyLogs.i("Ce peripherique n'est pas supporté.");
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents delivered to the running instance go through the same routing as the launch
        // intent in onCreate.
        if (null != intent && intent.getStringExtra("type") != null) {
            handleStartFromNotifications(intent);
        }
    }

    // region AppUpdateChecker.Listener

    @Override
    public void onAppUpdateAvailable(final String latestVersionName, final String installedVersionName, final boolean isForced) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        // Non-forced: closable through the close button, back or an outside touch. Forced: no
        // negative button and not cancelable, so the only way out is the store button, which
        // dismisses after opening the store. The version names are not shown in either case.
        if (!isForced) {
            builder
                    .setTitle("Mise à jour")
                    .setMessage("Une nouvelle version de l'application est disponible.")
                    .setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String urlToGo = getString(R.string.playstore_url_app);
                            final Intent goToStore = new Intent(Intent.ACTION_VIEW);
                            goToStore.setData(Uri.parse(urlToGo));
                            startActivity(goToStore);
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Fermer", null)
                    .setCancelable(true)
                    .show();
        } else {
            builder
                    .setTitle("Mise à jour")
                    .setMessage("Une nouvelle version de l'application est disponible.")
                    .setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String urlToGo = getString(R.string.playstore_url_app);
                            final Intent goToStore = new Intent(Intent.ACTION_VIEW);
                            goToStore.setData(Uri.parse(urlToGo));
                            startActivity(goToStore);
                            dialogInterface.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }
    // endregion

    private void doBindDownloadService() {
        // Binding is skipped when starting failed, so the service is never created through the
        // bind alone.
        if (!mIsDownloadServiceStarted) {
            Log.e("MainActivity", "Bind download service FAILED! Cause: Download service is not started");
            return;
        }
        bindService(new Intent(this, DocumentDownloadService.class), mDownloadServiceConnection, Context.BIND_AUTO_CREATE);
        mIsDownloadServiceBounded = true;
    }

    private void doUnbindDownloadService() {
        if (!mIsDownloadServiceStarted) {
            Log.e("MainActivity", "Unbind download service FAILED! Cause: Download service is not started");
            return;
        }
        // Unbinding only after a bind avoids calling unbindService on a connection that was never
        // bound, which throws IllegalArgumentException.
        if (mIsDownloadServiceBounded) {
            unbindService(mDownloadServiceConnection);
            mIsDownloadServiceBounded = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Registered back listeners get the first chance; if any consumes the press nothing else
        // happens.
        if (isBackPressedConsumedByAnyListener()) {
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        // With back-stack entries, pop one and reset the selection to Home at group 0.
        if (fm.getBackStackEntryCount() > 0) {
            super.onBackPressed();
            mExpandableList.setSelectedGroup(0);
            mMenuAdapter.setmLastGroupSelected(0);
            mMenuAdapter.notifyDataSetChanged();
        } else {
            // Blog, suggestion and home are looked up by the tags that replaceFragment and the
            // notification routing assign.
            BlogWebViewFragment blogFragment = (BlogWebViewFragment) fm.findFragmentByTag(TAG_FRAGMENT_BLOG);
            SuggestionFragment suggestionFragment = (SuggestionFragment) fm.findFragmentByTag(TAG_FRAGMENT_SUGGESTION);
            Fragment homeFragment = fm.findFragmentByTag(TAG_FRAGMENT_HOME);
            // When one of these is present, the press closes an open drawer first. Otherwise the
            // blog or suggestion fragment may go home if it allows it, and home asks whether to
            // quit.
            if ((homeFragment != null && homeFragment.isAdded()) || blogFragment != null || suggestionFragment != null) {
                if (blogFragment != null) {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        // The blog fragment decides; if it refuses, the press has no further
                        // effect.
                        if (blogFragment.allowToGohome()) {
                            final Fragment newFragmentHome = ChartFragment.newInstance();
                            getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentHome, TAG_FRAGMENT_HOME).commit();
                            DrawerLayout drawerProfil = (DrawerLayout) findViewById(R.id.drawer_layout);
                            mMenuAdapter.setmLastGroupSelected(0);
                            mMenuAdapter.notifyDataSetChanged();

                            if (drawerProfil.isDrawerOpen(GravityCompat.START))
                                drawerProfil.closeDrawer(GravityCompat.START, true);
                        }
                    }
                } else if (suggestionFragment != null) {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        // Same rule as for the blog: the suggestion fragment decides whether the
                        // press goes home.
                        if (suggestionFragment.allowToGoHome()) {
                            final Fragment newFragmentHome = ChartFragment.newInstance();
                            getSupportFragmentManager().beginTransaction().replace(CONTAINER_ID, newFragmentHome, TAG_FRAGMENT_HOME).commit();
                            final DrawerLayout drawerProfil = (DrawerLayout) findViewById(R.id.drawer_layout);
                            mMenuAdapter.setmLastGroupSelected(0);
                            mMenuAdapter.notifyDataSetChanged();

                            if (drawerProfil.isDrawerOpen(GravityCompat.START))
                                drawerProfil.closeDrawer(GravityCompat.START, true);
                        }
                    }
                } else {
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    if (drawer.isDrawerOpen(GravityCompat.START)) {
                        drawer.closeDrawer(GravityCompat.START);
                    } else {
                        // Quit confirmation: yes reports the user quit and finishes the activity,
                        // no just dismisses the dialog.
                        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
                        dialog.setContentView(R.layout.dialog_ask);
                        Button yes = (Button) dialog.findViewById(R.id.yes);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                ReportConnection.getInstance().onAppQuitByUser();
                                finish();
                            }
                        });
                        Button no = (Button) dialog.findViewById(R.id.no);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            } else {
                // Any other fragment goes home, reusing a home fragment found by tag but not
                // added, or else a new one, and the selection and title are reset.
                Fragment destination = homeFragment;
                if (null == homeFragment) {
                    destination = ChartFragment.newInstance();
                }
                fm.beginTransaction().replace(CONTAINER_ID, destination, TAG_FRAGMENT_HOME).commit();
                final DrawerLayout drawerProfil = (DrawerLayout) findViewById(R.id.drawer_layout);
                mExpandableList.setSelectedGroup(0);
                mMenuAdapter.setmLastGroupSelected(0);
                mMenuAdapter.notifyDataSetChanged();

                if (drawerProfil.isDrawerOpen(GravityCompat.START))
                    drawerProfil.closeDrawer(GravityCompat.START, true);
                getSupportActionBar().setTitle(MENU_NAME_HOME);
            }
        }
    }
    // endregion

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    // endregion

    //region SelectFragmentMethod

    /* Builds the fragment of a menu entry and sets the menu name as title */
    public Fragment getSelectedFragment(String iconName, Bundle bundle) {
        // Unknown names, such as the events group, disconnect or bug-report labels, leave the
        // result null, so callers pass only names that have a case here.
        Fragment currentFragment = null;

        switch (iconName) {
            case MENU_NAME_HOME:
                currentFragment = ChartFragment.newInstance();
                getSupportActionBar().setTitle(MENU_NAME_HOME);
                break;

            case MENU_NAME_LIVE:
                currentFragment = FragmentLiveView.newInstance(4);
                break;
            case MENU_NAME_CAMPUS:
                currentFragment = EventCampusFragment.Companion.newInstance();
                break;
            case MENU_NAME_WALL:
                currentFragment = PostListFragmentContainer.newInstance();
                break;
            case MENU_NAME_FORUM:
                // The forum cases write isDrawer and ressource_id into the caller's bundle; these
                // fragments are built without that bundle.
                bundle.putBoolean("isDrawer", false);
                bundle.putString("ressource_id", "");
                currentFragment = ForumCategorySelectFragment.Companion.newInstance(CONTAINER_ID);
                getSupportActionBar().setTitle(MENU_NAME_FORUM);
                break;
            case MENU_NAME_COURSES:
                currentFragment = MatiereListFragment.newInstance();
                break;
            case MENU_NAME_PLANNING:
                currentFragment = NewPlanningFragment.newInstance();
                break;
            case MENU_NAME_EVALUATION:
                currentFragment = EvaluationListFragment.newInstance();
                break;
            case MENU_NAME_FORUM_FORMATEUR:
                bundle.putBoolean("isDrawer", false);
                bundle.putString("ressource_id", "");
                currentFragment = ForumPostsListFragment.newInstance(false, "", true, "");
                break;
            case MENU_NAME_MESSENGER:
                currentFragment = MessagerieFragment.newInstance();
                getSupportActionBar().setTitle(MENU_NAME_MESSENGER);
                break;
            case MENU_NAME_SUGGESTION:
                // The suggestion URL is formatted from a string resource with the user's pseudo
                // and email.
                currentFragment = SuggestionFragment.newInstance(getResources().getString(R.string.full_url_suggestion, UserLMS.getInstance(getApplicationContext()).mPseudo, UserLMS.getInstance(getApplicationContext()).mEmail));
                break;
            case MENU_NAME_ASSISTANCE:
                currentFragment = FragmentAssistance.Companion.newInstance();
                break;
            case MENU_NAME_BLOG:
                // The blog fragment gets the caller's bundle as its arguments, now holding
                // url_blog and the animation flag.
                currentFragment = BlogWebViewFragment.newInstance(getResources().getString(R.string.full_url_blog_comnicia));
                bundle.putString("url_blog", getResources().getString(R.string.full_url_blog_comnicia));
                currentFragment.setArguments(bundle);
                break;
            case MENU_NAME_DOWNLOAD_MANAGER:
                currentFragment = DownloadFragmentContainer.newInstance();
                break;
            case MENU_NAME_MYTEAMS:
                currentFragment = TeamSelectFragment.Companion.newInstance(CONTAINER_ID);
                break;
            default:
                break;
        }
        // The title is always the name passed in, set last, so titles set in the cases above end
        // up with the same value.
        getSupportActionBar().setTitle(iconName);
        return currentFragment;
    }

    public void replaceFragment(Fragment newFragment, Runnable onCommitCallback) {
        // Only home, blog and suggestion get tags, which onBackPressed looks up; others are added
        // untagged. commitAllowingStateLoss lets this run from the drawer-closed callback even
        // after state was saved, and runOnCommit fires the callback once committed.
        if (newFragment instanceof ChartFragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, newFragment, TAG_FRAGMENT_HOME)
                    .runOnCommit(onCommitCallback)
                    .commitAllowingStateLoss();
        } else if (newFragment instanceof BlogWebViewFragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, newFragment, TAG_FRAGMENT_BLOG)
                    .runOnCommit(onCommitCallback)
                    .commitAllowingStateLoss();
        } else if (newFragment instanceof SuggestionFragment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, newFragment, TAG_FRAGMENT_SUGGESTION)
                    .runOnCommit(onCommitCallback)
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(CONTAINER_ID, newFragment)
                    .runOnCommit(onCommitCallback)
                    .commitAllowingStateLoss();
        }
    }


    //endregion SelectFragmentMethod

    //region Listener part

    /**
     * Load a specific conversation, given an id classically.
     *
     * @param image           image of the current conversation
     * @param conversationsId id of the conversation
     * @param conversationTerm is the name of the conversation
     * @param participantsIds participants, given their id
     */
    @Override
    public void getAConversation(String image, String conversationsId, String conversationTerm, String participantsIds) {
        // The presence of the recycler_msg view selects the layout. On phones the activity
        // receives only the id and image url; the term and participants are not passed.
        if (findViewById(R.id.recycler_msg) != null) { // TABLET
            final Fragment newFragment = MessagesListFragment.newInstance(image, conversationsId, conversationTerm, participantsIds);
            getSupportFragmentManager().beginTransaction().replace(R.id.recycler_msg, newFragment, "MessagesListFragment").commit();
        } else { // SMARTPHONE
            final Bundle bundle = new Bundle();
            bundle.putString("id", conversationsId);
            bundle.putString("url", image);
            Intent intent = new Intent(this, MessagesListActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    //endregion Listener part

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and data is read without a null check, so such
        // results must carry an intent.
        if (resultCode == RESULT_OK) {
            // A result for request 4242 that carries module_id opens the module detail for that
            // id; without the id nothing opens.
            if (requestCode == 4242) {
                Intent intentModule = new Intent(this, ModuleDetailActivity.class);
                final String id = data.getStringExtra("module_id");
                if (id != null) {
                    intentModule.putExtra("module_id", id);
                    startActivity(intentModule);
                }
            } else if (requestCode == ProfileActivity.PROFILE_UPDATED_REQUEST) {
                // The profile screen reports which picture changed through the result type, cover
                // or profile, with the new image URI as data; only a profile change reloads the
                // header avatar, using the large image URL.
                if (data.getType().equals("cover")) {
                    mUserLMS.mCoverPicture = data.getData().toString();
                } else if (data.getType().equals("profile")) {
                    mUserLMS.mProfilePicture = data.getData().toString();
                    final ImageView ivPortrait = (ImageView) mNavigationView.findViewById(R.id.nav_avatarPix);
                    Glide.with(MainActivity.this).load(StringUtils.getBigImageUrl(mUserLMS.mProfilePicture)).into(ivPortrait);
                }
            }
        }

    }

    @Override
    public void userDataUpdated() {
        // Refreshes the drawer header from mUserLMS and then rebuilds the menu, since the visible
        // entries depend on user rights and roles.
        final TextView tvUserName = (TextView) mNavigationView.findViewById(R.id.nav_userName);
        // First and last name joined by a space; String.format writes a null part as "null".
        final String fullName = String.format("%s %s", mUserLMS.mFirstName, mUserLMS.mLastName);

        tvUserName.setText(fullName);
        // The old click listener is cleared first; a new one with the current id is set below.
        tvUserName.setOnClickListener(null);
        final ImageView ivPortrait = (ImageView) mNavigationView.findViewById(R.id.nav_avatarPix);

        // The avatar loads only while resumed; otherwise onResume loads it.
        if (isActive) {
            Glide.with(MainActivity.this).load(StringUtils.getBigImageUrl(mUserLMS.mProfilePicture)).into(ivPortrait);
        }

        // Each promotion adds its line and a blank line: name "A" with session "S1" gives "A -
        // S1\n\n", and an empty session gives "A\n\n". Internal users and users without promotions
        // get an empty text.
        String stringListPromo = "";
        //On ajoute les promotions que si l'utilisateur n'est pas interne
        if (!mUserLMS.mIsInterne && mUserLMS.mPromotions != null && !mUserLMS.mPromotions.isEmpty())
            for (Promotion promotion : mUserLMS.mPromotions) {
                if (!promotion.mSession.isEmpty()) {
                    stringListPromo = stringListPromo + (promotion.mParcoursName + " - " + promotion.mSession) + "\n\n";
                } else {
                    stringListPromo = stringListPromo + promotion.mParcoursName + "\n\n";
                }
            }

        final TextView tvPromoName = (TextView) mNavigationView.findViewById(R.id.nav_promo);
        tvPromoName.setText(stringListPromo);
        // The scrolling movement lets a long promotion list scroll inside the header.
        tvPromoName.setMovementMethod(new ScrollingMovementMethod());

        final Intent intent = new Intent(this, ProfileActivity.class);
        // One intent serves both name and avatar clicks; its request code routes the result to the
        // profile branch of onActivityResult.
        intent.putExtra("arg_profileId", String.valueOf(mUserLMS.mId));

        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(intent, ProfileActivity.PROFILE_UPDATED_REQUEST);
            }
        });

        ivPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(intent, ProfileActivity.PROFILE_UPDATED_REQUEST);
            }
        });
        // Fill the menu
        prepareMenuAndSubMenu();

        // The adapter is rebuilt on the new menu lists, keeping the current selection. It is
        // then reattached and the click listeners are re-registered.
        final ExpandableListAdapter previousAdapter = mMenuAdapter;
        // The new adapter is bound to the lists just rebuilt by prepareMenuAndSubMenu.
        mMenuAdapter = new ExpandableListAdapter(this, mListDataHeader, listDataChild, mExpandableList);
        if (previousAdapter != null) {
            mMenuAdapter.setmLastGroupSelected(previousAdapter.getmLastGroupSelected());
            mMenuAdapter.setmLastChildSelected(previousAdapter.getmLastChildSelected());
        }
        // Attaching the new adapter replaces the old one on the list view.
        mExpandableList.setAdapter(mMenuAdapter);

        handleClickOnExpandableList();
        setmMenuStateOpenCloseListener(this);
        // Redraws so the copied selection is highlighted.
        mMenuAdapter.notifyDataSetChanged();
    }

    public static String stripAccents(final String s) {
        // NFD splits accented letters into a base letter plus combining marks, and the regex
        // removes the marks: "Évènements" becomes "Evenements".
        final String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        final Pattern pattern = Pattern.compile("[\\p{InCombiningDiacriticalMarks}]");
        return pattern.matcher(temp).replaceAll("");
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    @Override
    public void changeItemNavigation() {
        // Callback of the interface registered through setmMenuStateOpenCloseListener; it only
        // redraws the menu rows.
        mMenuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the log extractor's pending PermissionCallback receives the outcome of its
        // request.
        mLogsExtractorForSupport.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public AppUpdateChecker getAppUpdateChecker() {
        // Built once: a Remote Config data source and a local cache feed the repository, which
        // backs the use case the checker runs.
        if (mAppUpdateChecker == null) {
            FetchRemoteAppsVersionServerDataSourceImpl dataSource =
                    new FetchRemoteAppsVersionServerDataSourceImpl(FirebaseRemoteConfig.getInstance());
            FetchRemoteAppsVersionCacheDataSourceImpl cache = new FetchRemoteAppsVersionCacheDataSourceImpl(getApplicationContext());
            RemoteAppVersionRepositoryImpl repository = new RemoteAppVersionRepositoryImpl(dataSource, cache);
            FetchRemoteAppVersionUseCase useCase = new FetchRemoteAppVersionUseCase(repository);
            mAppUpdateChecker = new AppUpdateChecker(getApplicationContext(), useCase);
        }

        return mAppUpdateChecker;
    }
}
