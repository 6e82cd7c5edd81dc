/*
 * Base activity for the app's screens that ties each one to shared login state, live SignalR
 * events and menu badges. It reads the connected flag and the user from default shared preferences
 * in onCreate, and it calls the abstract hooks whenever those preferences change. On resume it
 * starts and binds the tracker and SignalR services for a connected user, then registers a
 * callback stub that decodes JSON payloads with Gson and passes them to whichever listeners are
 * set. Two cursor loaders and the SignalR user count feed the badges that onPrepareOptionsMenu
 * draws after each supportInvalidateOptionsMenu call. A network receiver, registered in onResume
 * and unregistered in onPause, shows or hides a warning banner and guards it with a warn-once
 * preference flag.
 */
package com.draledex.lib.abstracts;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.draledex.lib.MyApplication;
import com.draledex.lib.comm.ObservableTask.TaskFailedExecutor;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.services.SignalRCallback;
import com.draledex.lib.services.signalR.SignalRService;
import com.draledex.lib.services.stats.TrackerService;
import com.draledex.lib.ui.home.PopUpConnectedUsers;
import com.draledex.lib.ui.notification.NotificationActivity;
import com.draledex.lib.ui.notification.NotificationCenterFragment;
import com.draledex.lib.ui.reportConnection.ReportConnectionFragmentHelper;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_network.NetworkKt;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.draledex.module_presentation_base.controllers.BackPressedListener;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Subclasses supply the analytics page name and the three state hooks. The class implements the
 * preference listener and the loader callbacks itself, so onCreate can pass this both to the
 * preferences and to the LoaderManager.
 */
public abstract class MyAbstractActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor> {


    private final static String TAG = "MyAbstractActivity";

    /**
     * These three labels are the only mPlatform values that saveUser's switch recognises, and it
     * writes each one back under platform_of_connection as the same literal text.
     */
    private final static String LMS = "LMS";
    private final static String GOOGLE = "Google +";
    private final static String FACEBOOK = "Facebook";

    /**
     * Mirrors the am_I_connected preference. It is read once in onCreate and then kept current by
     * onSharedPreferenceChanged.
     */
    protected Boolean mAmIConnected = false;
    /**
     * Set in onCreate when the device_size string resource starts with "small"; it is never reset
     * to false afterwards.
     */
    protected boolean mIsSmallScreen = false;

    public boolean mIsWarnedAboutConnectivityDialog = false;

    /**
     * Singleton user from UserLMS.getInstance, fetched again when user_lms_data_v2 changes.
     * onResume and onPrepareOptionsMenu dereference it, so it must be set in onCreate before
     * either of them runs.
     */
    protected UserLMS mUserLMS;
    private SharedPreferences mSharedPreferences;
    /**
     * Each listener slot holds a single listener, so a setter replaces the previous one. While a
     * slot is null, the stub skips events of that kind, including the JSON parsing.
     */
    private SignalRWallListener mSignalRWallListener;
    private SignalRCommentListener mSignalRCommentistener;
    private SignalRWorkgroupListener mSignalRWorkgroupListener;
    private SignalRConnectedUsersListener mSignalRConnectedUsersListener;
    private SignalRLiveListener mSignalRLiveListener;
    /**
     * Binder stored by mServiceConnectionSignalR.onServiceConnected and null until the first bind
     * completes. The field is not cleared when onPause unbinds, which is why onResume and onPause
     * test it before use and onPause also checks isBinderAlive.
     */
    public SignalRService.SignalRServiceBinder mSignalRService;

    /**
     * Popup opened from the connected-users menu action. updateNbConnectedUsers refreshes its list
     * only while it is showing.
     */
    private PopUpConnectedUsers mPopupConnectedusers;

    /**
     * Badge counts read by onPrepareOptionsMenu. mNbNotif is the row count from the notification
     * loader, and mConnectedUsers is the last value pushed through updateNbConnectedUsers.
     */
    private int mNbNotif = 0;
    private int mConnectedUsers = 0;

    /**
     * A new instance is created on each onResume and unregistered in onPause. Its own mIsConnected
     * state therefore starts again at null after every resume.
     */
    private BroadcastReceiverCheckNetState mBroadcastReceiverState;

    private ChangeMenuStateOpenClose mMenuStateOpenCloseListener;
    private CircleProgressDialog mLoadingDialog;
    private Retrofit mRetrofit;

    /**
     * Listeners are consulted in the order they were registered; the first one whose onBackPressed
     * returns true stops the loop.
     */
    private ArrayList<BackPressedListener> mBackPressedListeners = new ArrayList<>(0);

    /**
     * Both callbacks are empty and no binder is kept. The object exists so that manageServices can
     * bind the tracker service and onPause can unbind it with the same connection.
     */
    private final ServiceConnection mServiceConnectionTracker = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
        }

        @Override
        public void onServiceConnected(final ComponentName arg0, final IBinder arg1) {
        }
    };

    /**
     * Records whether the document loader last returned any rows. onLoadFinished compares against
     * it so the menu is invalidated only when that answer changes.
     */
    private boolean mShowIconDownloadManager = false;


    /**
     * Callback registered with the SignalR binder. Each method receives plain strings and JSON
     * text, decodes objects with Gson only when the matching listener is set, and forwards the
     * typed values.
     */
    private final SignalRCallback mSignalRCallback = new SignalRCallback.Stub() {

        @Override
        public void onWorkgroupPostPublished(final String groupId, final String post) throws RemoteException {
            // The payload is a JSON object holding "users" and "posts" arrays, and only element 0
            // of each is used. For example, {"users":[u],"posts":[p]} becomes
            // onWorkgroupPostPublished(groupId, p, u).
            if (mSignalRWallListener != null) {
                final User usr = new Gson().fromJson(new JsonParser().parse(post).getAsJsonObject().get("users").getAsJsonArray().get(0).getAsJsonObject(), User.class);
                final Post publishedPost = new Gson().fromJson(new JsonParser().parse(post).getAsJsonObject().get("posts").getAsJsonArray().get(0).getAsJsonObject(), Post.class);
                mSignalRWallListener.onWorkgroupPostPublished(groupId, publishedPost, usr);
            }

        }

        @Override
        public void onWorkgroupPostLiked(String groupId, final String postId, final String liker) throws RemoteException {
            // Like events go to both the wall listener and the comment listener. Each call decodes
            // the liker again, so the two listeners never share a User instance.
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupPostLiked(groupId, postId, new Gson().fromJson(liker, User.class));
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupPostLiked(groupId, postId, new Gson().fromJson(liker, User.class));
            }
        }

        @Override
        public void onWorkgroupPostUnliked(String groupId, final String postId, final String userId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupPostUnliked(groupId, postId, userId);
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupPostUnliked(groupId, postId, userId);
            }
        }

        @Override
        public void onWorkgroupPostRemoved(String groupId, final String postId) throws RemoteException {
            // Post removal reaches only the wall listener, because SignalRCommentListener declares
            // no removal method.
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupPostRemoved(groupId, postId);
            }
        }

        @Override
        public void onWorkgroupCommentPublished(String groupId, final String postId, final String comment, final String user) throws RemoteException {
            // The comment and its author are decoded separately for each listener, in the same way
            // as the liker in the like handlers.
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupCommentPublished(groupId, postId, new Gson().fromJson(comment, Comment.class), new Gson().fromJson(user, User.class));
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentPublished(groupId, postId, new Gson().fromJson(comment, Comment.class), new Gson().fromJson(user, User.class));
            }
        }

        @Override
        public void onWorkgroupCommentLiked(String groupId, final String postId, final String commentId, final String liker) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupCommentLiked(groupId, postId, commentId, new Gson().fromJson(liker, User.class));
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentLiked(groupId, postId, commentId, new Gson().fromJson(liker, User.class));
            }
        }

        @Override
        public void onWorkgroupCommentUnliked(String groupId, final String postId, final String commentId, final String userId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupCommentUnliked(groupId, postId, commentId, userId);
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentUnliked(groupId, postId, commentId, userId);
            }
        }

        @Override
        public void onWorkgroupCommentDeleted(String groupId, final String postId, final String commentId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onWorkgroupCommentDeleted(groupId, postId, commentId);
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onWorkgroupCommentDeleted(groupId, postId, commentId);
            }
        }

        @Override
        public void updateNbConnectedUsers(final int nbUsers) throws RemoteException {
            // Stores the count and invalidates the menu so the badge redraws. The workgroup
            // listener receives the service's list as returned, while the connected-users listener
            // receives a new ArrayList copy. mSignalRService is non-null here because this stub is
            // registered only through that binder.
            MyLogs.d(getLocalClassName() + " - NbUser from callback :  " + nbUsers);
            mConnectedUsers = nbUsers;
            supportInvalidateOptionsMenu();
            if (mSignalRWorkgroupListener != null) {
                mSignalRWorkgroupListener.newConnectedUser(mSignalRService.getService().getConnectedUserIdList());
            }
            if (mSignalRConnectedUsersListener != null) {
                mSignalRConnectedUsersListener.newConnectedUser(new ArrayList<>(mSignalRService.getService().getConnectedUserIdList()));
            }
            // An open popup is refreshed with full User objects rather than ids. A closed popup
            // builds its list fresh from the service on the next click instead.
            if (mPopupConnectedusers != null && mPopupConnectedusers.isShowing()) {
                mPopupConnectedusers.updateConnectedUsers(mSignalRService.getService().getConnectedUserList());
            }
        }

        @Override
        public void liveIsAlive(final int idLive) throws RemoteException {
            // The live id is passed through unchanged, and only a listener set through
            // setSignalRLiveListener receives it.
            if (mSignalRLiveListener != null) {
                mSignalRLiveListener.liveIsOnline(idLive);
            }
        }

        @Override
        public void onPostPublished(final String post) throws RemoteException {
            // Same "users"/"posts" payload shape as the workgroup variant, without a group id.
            if (mSignalRWallListener != null) {
                final User usr = new Gson().fromJson(new JsonParser().parse(post).getAsJsonObject().get("users").getAsJsonArray().get(0).getAsJsonObject(), User.class);
                final Post publishedPost = new Gson().fromJson(new JsonParser().parse(post).getAsJsonObject().get("posts").getAsJsonArray().get(0).getAsJsonObject(), Post.class);
                mSignalRWallListener.onPostPublished(publishedPost, usr);
            }

        }

        @Override
        public void onPostLiked(final String postId, final String liker) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onPostLiked(postId, new Gson().fromJson(liker, User.class));
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onPostLiked(postId, new Gson().fromJson(liker, User.class));
            }
        }

        @Override
        public void onPostUnliked(final String postId, final String userId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onPostUnliked(postId, userId);
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onPostUnliked(postId, userId);
            }
        }

        @Override
        public void onPostRemoved(final String postId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onPostRemoved(postId);
            }
        }

        @Override
        public void onCommentPublished(final String postId, final String comment, final String user) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onCommentPublished(postId, new Gson().fromJson(comment, Comment.class), new Gson().fromJson(user, User.class));
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentPublished(postId, new Gson().fromJson(comment, Comment.class), new Gson().fromJson(user, User.class));
            }
        }

        @Override
        public void onCommentLiked(final String postId, final String commentId, final String liker) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onCommentLiked(postId, commentId, new Gson().fromJson(liker, User.class));
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentLiked(postId, commentId, new Gson().fromJson(liker, User.class));
            }
        }

        @Override
        public void onCommentUnliked(final String postId, final String commentId, final String userId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onCommentUnliked(postId, commentId, userId);
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentUnliked(postId, commentId, userId);
            }
        }

        @Override
        public void onCommentDeleted(final String postId, final String commentId) throws RemoteException {
            if (mSignalRWallListener != null) {
                mSignalRWallListener.onCommentDeleted(postId, commentId);
            }
            if (mSignalRCommentistener != null) {
                mSignalRCommentistener.onCommentDeleted(postId, commentId);
            }
        }

    };

    /**
     * The returned name is sent to FirebaseAnalytics.setCurrentScreen on each onResume; returning
     * null skips that report.
     */
    protected abstract String getPageNameForAnalytics();

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key event is passed to the ReportConnection singleton, which also
        // receives the session start and stop in onResume and onPause.
        ReportConnection.getInstance().onUserInteraction();

    }

    /**
     * Implement this method with the logic that have to be executed when the user is connected to the App
     */
    protected abstract void isConnected();

    /**
     * Implement this method with the logic that have to be executed when the user is NOT connected to the App
     */
    protected abstract void notConnected();

    /**
     * Implement this method with the logic that have to be executed when user data are updated
     */
    protected abstract void userDataUpdated();

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Loader ids come from Provider. The notification loader filters on notif_read with a
        // single selection argument. The document loader queries the DownloadableDocuments content
        // URI for rows whose dow_status is at least 2. Any other id gets null.
        switch (id) {
            case Provider.CURSOR_LOADER_NOTIFICATION_ID:
                return Notification.Notifications.getNotificationCursorLoader(getBaseContext(), null, "notif_read = ?", new String[]{""});
            case Provider.CURSOR_LOADER_DOCUMENT_ID:
                return new CursorLoader(getApplicationContext(), DownloadableDocument.DownloadableDocuments.CONTENT_URI, null, "dow_status >= ?", new String[]{"2"}, null);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Only row counts are kept. For example, 4 unread notification rows set mNbNotif to 4 and
        // trigger a menu rebuild.
        if (loader.getId() == Provider.CURSOR_LOADER_NOTIFICATION_ID) {
            mNbNotif = data.getCount();
            supportInvalidateOptionsMenu();
        } else {
            // Any loader other than the notification one is treated as the document loader. If the
            // count goes from 0 to 3, the flag flips to true and the menu is invalidated; going
            // from 3 to 5 leaves the flag true and skips the rebuild.
            if (mShowIconDownloadManager != (data.getCount() > 0)) {
                mShowIconDownloadManager = data.getCount() > 0;
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Nothing needs releasing here, because no cursor is held after onLoadFinished.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    /**
     * Returns a copy of the service's id list, so callers can change it without affecting the
     * service. Returns null while no SignalR binder has been received.
     */
    public ArrayList<Integer> getConnectedUsersId() {
        if (mSignalRService != null) {
            return new ArrayList<>(mSignalRService.getService().getConnectedUserIdList());
        }
        return null;
    }


    /**
     * Each setter replaces any earlier listener, and passing null stops that kind of event from
     * being forwarded.
     */
    public void setmSignalRWorkgroupListener(final SignalRWorkgroupListener pSignalRWorkgroupListener) {
        this.mSignalRWorkgroupListener = pSignalRWorkgroupListener;
    }

    public SignalRCommentListener getmSignalRCommentistener() {
        return mSignalRCommentistener;
    }

    public void setmSignalRCommentistener(final SignalRCommentListener pSignalRCommentistener) {
        this.mSignalRCommentistener = pSignalRCommentistener;
    }

    public void setSignalRWallListener(final SignalRWallListener listener) {
        mSignalRWallListener = listener;
    }

    protected void setSignalRLiveListener(final SignalRLiveListener listener) {
        mSignalRLiveListener = listener;
    }


    public SignalRConnectedUsersListener getmSignalRConnectedUsersListener() {
        return mSignalRConnectedUsersListener;
    }

    public void setmSignalRConnectedUsersListener(final SignalRConnectedUsersListener pSignalRConnectedUsersListener) {
        this.mSignalRConnectedUsersListener = pSignalRConnectedUsersListener;
    }

    public ChangeMenuStateOpenClose getmMenuStateOpenCloseListener() {
        return mMenuStateOpenCloseListener;
    }

    public void setmMenuStateOpenCloseListener(final ChangeMenuStateOpenClose mMenuStateOpenCloseListener) {
        this.mMenuStateOpenCloseListener = mMenuStateOpenCloseListener;

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The user and preference fields must be set before anything else reads them. The
        // preference listener is registered here and removed only in onDestroy, so login changes
        // also reach activities that are paused.
        super.onCreate(savedInstanceState);
        mUserLMS = UserLMS.getInstance(this.getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        mAmIConnected = mSharedPreferences.getBoolean("am_I_connected", false);
        if (getString(com.studilib.R.string.device_size).startsWith("small")) {
            mIsSmallScreen = true;
        }
        // Both loaders report to this activity; their results change mNbNotif and
        // mShowIconDownloadManager.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_NOTIFICATION_ID, null, this);
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_DOCUMENT_ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the ReportConnection session that onPause ends.
        ReportConnection.getInstance().onResumeAppSession(this);

        supportInvalidateOptionsMenu();
        this.sendInfoAnalytics(this.getPageNameForAnalytics());
        // Services start only for a connected user. From API 26 the foreground check runs first,
        // because Android restricts starting services from the background.
        if (mUserLMS.isConnected()) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                this.manageServices();
            } else {
                this.manageServicesOnLatestAndroidOS();
            }
        }
        // A binder kept from an earlier bind has its callback registered again here, because
        // onPause unregistered it. A binder that arrives later registers the callback itself in
        // onServiceConnected.
        if (mSignalRService != null) {
            try {
                mSignalRService.registerCallbacks(mSignalRCallback);
            } catch (final RemoteException pE) {
                pE.printStackTrace();
            }
        }


        final IntentFilter intentFilterState = new IntentFilter();
        intentFilterState.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mBroadcastReceiverState = new BroadcastReceiverCheckNetState();
        // Passing ACCESS_NETWORK_STATE as the broadcast permission limits delivery to senders that
        // hold it. The registration is undone in onPause.
        this.registerReceiver(mBroadcastReceiverState, intentFilterState, "android.permission.ACCESS_NETWORK_STATE", null);

        // The warn-once flag is shared with the receiver. The banner appears only when the device
        // is offline and the flag is false, and the flag is set before showing so a second check
        // does not add a second banner.
        final boolean iAmAlreadyWarned = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("is_warned_about_network_status", false);

        boolean isConnectedToNetwork = false;
        if (getApplicationContext() != null) {
            isConnectedToNetwork = ConnectivityHelper.isConnectedToNetwork(getApplicationContext());
        }
        if (!isConnectedToNetwork && !iAmAlreadyWarned) {
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_warned_about_network_status", true).apply();
            this.showNetworkConnectivityIssueWarning(true);
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume in reverse: the session ends, the receiver is unregistered, and the
        // callback is removed before the services are unbound.
        ReportConnection.getInstance().onPauseAppSession();
        this.unregisterReceiver(mBroadcastReceiverState);
        if (mSignalRService != null) {
            // Unregistering through a dead binder would fail, so the callback is removed only
            // while the binder is alive.
            if (mSignalRService.isBinderAlive()) {
                try {
                    mSignalRService.unregisterCallbacks(mSignalRCallback);
                } catch (final RemoteException pE) {
                    pE.printStackTrace();
                }
            }

        }
        // unbindService throws IllegalArgumentException for a connection that is not bound, for
        // example when the user was not connected and manageServices never ran. Catching it keeps
        // onPause going.
        try {
            unbindService(mServiceConnectionSignalR);
        } catch (final Exception pE) {

        }

        try {
            unbindService(mServiceConnectionTracker);
        } catch (final Exception pE) {

        }


        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu pMenu) {
        // Only inflates the main menu. Badges and click handlers are applied in
        // onPrepareOptionsMenu, which runs again after each supportInvalidateOptionsMenu.
        getMenuInflater().inflate(com.studilib.R.menu.main, pMenu);

        return super.onCreateOptionsMenu(pMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu pMenu) {
        // Display metrics are captured here so the popup click handler can convert its size from
        // dp to pixels.
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Badges and click handlers are set up only for a connected user who has access. A
        // prospect instead goes to showEndDemoDialog. Every call attaches fresh handlers to the
        // action views.
        if (mUserLMS.isConnected() && mUserLMS.hasAcces()) {

            final MenuItem notif = pMenu.findItem(R.id.action_open_center_notifications);
            if (notif != null) {
                final View actionView = notif.getActionView();
                ((TextView) actionView.findViewById(R.id.tv_nb_notif)).setText(String.valueOf(mNbNotif));
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // If the lookup fails, the fragment stays null and the notification center
                        // opens. If the container already holds a NotificationCenterFragment, the
                        // click does nothing.
                        Fragment fragmentNotif = null;
                        try {
                            fragmentNotif = getSupportFragmentManager().findFragmentById(R.id.container_mctivity_module);
                        } catch (final Exception pE) {
                        }
                        if (!(fragmentNotif instanceof NotificationCenterFragment) || fragmentNotif == null) {
                            // The tablet boolean resource decides between showing
                            // NotificationCenterFragment as a dialog and starting
                            // NotificationActivity.
                            if (MyAbstractActivity.this.getResources().getBoolean(R.bool.is_tablet_view_for_notification)) {
                                NotificationCenterFragment.newInstance(MyAbstractActivity.this.getResources().getBoolean(R.bool.is_tablet_view_for_notification)).show(MyAbstractActivity.this.getSupportFragmentManager(), "");
                            } else {
                                startActivity(new Intent(MyAbstractActivity.this, NotificationActivity.class));
                            }
                        }
                    }
                });
            }

            final MenuItem reportConnectionItem = pMenu.findItem(R.id.action_report_connection);
            if (reportConnectionItem != null) {
                final View actionView = reportConnectionItem.getActionView();
                // The report-connection action opens its fragment through
                // ReportConnectionFragmentHelper every time it is clicked.
                actionView.setOnClickListener(v -> ReportConnectionFragmentHelper.show(getSupportFragmentManager()));
            }

            final MenuItem connectedUser = pMenu.findItem(R.id.action_connected_users);
            if (connectedUser != null) {
                connectedUser.setVisible(true);
                final View actionView = connectedUser.getActionView();
                final TextView tvNbConnectedUser = (TextView) actionView.findViewById(R.id.tv_connected_users);
                final ImageView ivNbConnectedUser = (ImageView) actionView.findViewById(R.id.iv_connected_users);
                // A count of zero or below clears the text, removes the click handler, and dims
                // and disables the icon. A positive count shows the number and opens the popup on
                // click.
                if (mConnectedUsers <= 0) {
                    tvNbConnectedUser.setText("");
                    actionView.setOnClickListener(null);
                    ivNbConnectedUser.setEnabled(false);
                    ivNbConnectedUser.setAlpha(.5f);
                } else {
                    ivNbConnectedUser.setEnabled(true);
                    ivNbConnectedUser.setAlpha(1f);
                    tvNbConnectedUser.setText(String.valueOf(mConnectedUsers));
                    actionView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            final View popupView = getLayoutInflater().inflate(R.layout.popup_signalr_list_connected_user, null);
                            // A new popup is built only when none is showing. An empty user list
                            // returns without one. The size is 275 by 300 dp converted with
                            // density, so a density of 2.0 gives 550 by 600 pixels.
                            if (mPopupConnectedusers == null || !mPopupConnectedusers.isShowing()) {
                                // mSignalRService is set on this path because mConnectedUsers
                                // becomes positive only through the callback that the bound
                                // service delivers.
                                final ArrayList<User> mUsers = mSignalRService.getService().getConnectedUserList();
                                if (mUsers.size() <= 0) {
                                    return;
                                }
                                mPopupConnectedusers = new PopUpConnectedUsers(getInstance(), popupView, (int) (275 * metrics.density), (int) (300 * metrics.density), mUsers, findViewById(R.id.bar_layout));
                            }
                        }
                    });
                }
            }

            // The optional navigation hook runs at the end of every menu preparation for a
            // connected user with access.
            if (mMenuStateOpenCloseListener != null) {
                mMenuStateOpenCloseListener.changeItemNavigation();
            }
        } else if (mUserLMS.isProspect()) {
            showEndDemoDialog();
        }
        return super.onPrepareOptionsMenu(pMenu);
    }

    /**
     * Builds the dialog text by formatting dialogue_pd_message with the first name of the current
     * UserLMS singleton.
     */
    private void showEndDemoDialog() {
        final MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setTitle("Information");
        alert.setMessage(String.format(getString(com.studilib.R.string.dialogue_pd_message), UserLMS.getInstance(this.getApplicationContext()).mFirstName));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Gives the anonymous click listeners a way to reach the activity, since this inside them
     * refers to the listener.
     */
    private MyAbstractActivity getInstance() {
        return this;
    }

    /**
     * The tracker comes from MyApplication. A null page name sends nothing, and a null class
     * override lets Firebase record the activity's own class.
     */
    private void sendInfoAnalytics(final String pNamePage) {
        if (pNamePage != null) {
            final FirebaseAnalytics t = ((MyApplication) getApplication()).getTracker();
            t.setCurrentScreen(this, pNamePage, /* class override */ null);
        }
    }

    /**
     * Logs a VIEW_ITEM event with the label as ITEM_NAME and the category and action under the
     * custom keys ITEM_CATEGORY and ACTION.
     */
    public void sendEventAnalytics(final String pCategory, final String pAction, final String pLabel) {
        FirebaseAnalytics mFirebaseAnalytics = ((MyApplication) getApplication()).getTracker();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, pLabel);
        bundle.putString("ITEM_CATEGORY", pCategory);
        bundle.putString("ACTION", pAction);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences pSharedPreferences, final String pKey) {
        // A null key is skipped, which covers the null key Android delivers when preferences are
        // cleared on newer API levels.
        if (pKey == null) {
            return;
        }
        // The value is read from the same default preferences that were registered in onCreate.
        // Only am_I_connected and user_lms_data_v2 lead to a hook.
        if (pKey.equals("am_I_connected")) {
            if (mSharedPreferences.getBoolean("am_I_connected", false)) {
                mAmIConnected = true;
                this.isConnected();
            } else {
                mAmIConnected = false;
                this.notConnected();
            }
        } else if (pKey.equals("user_lms_data_v2")) {
            // The singleton is fetched again so every reader of mUserLMS sees the updated data
            // before userDataUpdated runs.
            mUserLMS = null;
            mUserLMS = UserLMS.getInstance(this.getApplicationContext());
            this.userDataUpdated();
        }
    }

    protected void disconnectFromAllPlatforms() {
        // A toast names the stored provider when there is one. Each key is then cleared with
        // commit, which writes synchronously. Writing am_I_connected as false reaches
        // onSharedPreferenceChanged, which calls notConnected when the stored value was true.
        final String provider = mSharedPreferences.getString("platform_of_connection", null);
        if (provider != null) {
            Toast.makeText(getApplicationContext(), "D\u00e9connect\u00e9(e) de " + provider, Toast.LENGTH_SHORT).show();
        }
        mSharedPreferences.edit().putString("platform_of_connection", null).commit();
        mSharedPreferences.edit().putBoolean("am_I_connected", false).commit();
        mSharedPreferences.edit().putString("user_name", "").commit();
        mSharedPreferences.edit().putString("user_mail", "").commit();
        mSharedPreferences.edit().putString("user_firstname", "").commit();
        mSharedPreferences.edit().putString("user_lastname", "").commit();
    }

    public void saveUser(final UserLMS pUser) {
        // apply writes asynchronously, unlike the commit calls in disconnectFromAllPlatforms.
        mSharedPreferences.edit().putString("user_name", pUser.mPseudo).apply();
        mSharedPreferences.edit().putString("user_mail", pUser.mEmail).apply();
        mSharedPreferences.edit().putString("user_firstname", pUser.mFirstName).apply();
        mSharedPreferences.edit().putString("user_lastname", pUser.mLastName).apply();
        // Only the three known labels update platform_of_connection, so any other value leaves the
        // previous platform stored. A null mPlatform makes this string switch throw
        // NullPointerException.
        switch (pUser.mPlatform) {
            case FACEBOOK:
                mSharedPreferences.edit().putString("platform_of_connection", "Facebook").apply();
                break;
            case GOOGLE:
                mSharedPreferences.edit().putString("platform_of_connection", "Google +").apply();
                break;
            case LMS:
                mSharedPreferences.edit().putString("platform_of_connection", "LMS").apply();
                break;
            default:
                break;
        }
    }

    /**
     * The cast means the service must return a SignalRServiceBinder, which holds for a service
     * running in the same process. The callback is registered on arrival because onResume may have
     * run before the binder existed.
     */
    private final ServiceConnection mServiceConnectionSignalR = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(final ComponentName arg0) {
            MyLogs.d(getLocalClassName() + " - onServiceDisconnected : SignalR");
        }

        @Override
        public void onServiceConnected(final ComponentName arg0, final IBinder arg1) {
            mSignalRService = (SignalRService.SignalRServiceBinder) arg1;
            try {
                mSignalRService.registerCallbacks(mSignalRCallback);
            } catch (final RemoteException pE) {
                pE.printStackTrace();
            }
        }
    };

    /**
     * mIsConnected stays null until the first broadcast, so the first event is always handled.
     * Later events that repeat the same state are ignored; for example, online then online is
     * dropped, while online then offline is handled.
     */
    public class BroadcastReceiverCheckNetState extends BroadcastReceiver {

        private Boolean mIsConnected = null;


        @Override
        public void onReceive(final Context context, final Intent intent) {
            final boolean iAmAlreadyWarned = PreferenceManager.getDefaultSharedPreferences(MyAbstractActivity.this.getApplicationContext()).getBoolean("is_warned_about_network_status", false);
            boolean isConnected = false;
            if (context != null) {
                isConnected = ConnectivityHelper.isConnectedToNetwork(context);
            }
            if (mIsConnected != null && mIsConnected == isConnected) {
                return;
            }
            mIsConnected = isConnected;
            // Going offline while not yet warned sets the flag and shows the banner. Every other
            // handled case, including offline with the flag already set, clears the flag, runs the
            // queued failed tasks through TaskFailedExecutor, and hides the banner.
            if (!isConnected && !iAmAlreadyWarned) {

                PreferenceManager.getDefaultSharedPreferences(MyAbstractActivity.this.getApplicationContext()).edit().putBoolean("is_warned_about_network_status", true).apply();
                MyAbstractActivity.this.showNetworkConnectivityIssueWarning(true);
            } else {
                PreferenceManager.getDefaultSharedPreferences(MyAbstractActivity.this.getApplicationContext()).edit().putBoolean("is_warned_about_network_status", false).apply();
                TaskFailedExecutor.getInstance().executeTask(MyAbstractActivity.this.getApplicationContext());
                MyAbstractActivity.this.showNetworkConnectivityIssueWarning(false);
            }

        }

    }

    /**
     * Each call with show set to true adds a new banner, so callers check
     * is_warned_about_network_status first. Without an rl_app_bar RelativeLayout in the layout,
     * nothing is shown or hidden.
     */
    private void showNetworkConnectivityIssueWarning(final boolean show) {
        // The banner is placed below bar_layout and fades in over one second; tapping its icon
        // removes it at once. When hiding, the first container_warning_about_network inside rl
        // fades out over one second and is then removed, so each call hides one banner.
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_app_bar);
        if (rl == null) {
            // no warning to display
            return;
        }
        if (show) {
            final RelativeLayout ll = (RelativeLayout) getLayoutInflater().inflate(com.studilib.R.layout.warning_about_network, null);
            final ImageView iv = (ImageView) ll.findViewById(R.id.iv_warning_about_network);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.bar_layout);
            ll.setLayoutParams(layoutParams);
            iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    rl.removeView(ll);
                }
            });
            iv.setVisibility(View.VISIBLE);
            ll.findViewById(R.id.tv_warning_about_network).setVisibility(View.VISIBLE);
            rl.addView(ll);
            final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(1000);
            ll.startAnimation(fadeIn);

        } else if (rl.findViewById(R.id.container_warning_about_network) != null) {
            final RelativeLayout ll = (RelativeLayout) rl.findViewById(R.id.container_warning_about_network);
            final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(1000);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    rl.removeView(ll);
                }
            });
            ll.startAnimation(fadeOut);
        }
    }

    private void manageServicesOnLatestAndroidOS() {
        // Only the first entry returned by getRunningAppProcesses is checked. Its importance must
        // be at most IMPORTANCE_FOREGROUND, since a lower value means more important. A process
        // reported as visible but not foreground fails the check and no service is started.
        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Log.e(TAG, "Failed to start Tracker and SignalR services. Cause: activityManager is NULL");
            return;
        }

        final List<ActivityManager.RunningAppProcessInfo> fgAppRunning = am.getRunningAppProcesses();
        if (fgAppRunning == null) {
            Log.e(TAG, "Failed to start Tracker and SignalR services. Cause: getRunningAppProcesses() returned a null list");
            return;
        }

        if (fgAppRunning.isEmpty()) {
            Log.e(TAG, "Failed to start Tracker and SignalR services. Cause: getRunningAppProcesses() returned empty list");
            return;
        }
        final ActivityManager.RunningAppProcessInfo fg = fgAppRunning.get(0);
        if (fg == null || fg.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            Log.e(TAG, "Failed to start Tracker and SignalR services.");
            return;
        }
        // The catch logs any exception thrown while starting or binding, including Android
        // refusing a background service start.
        try {
            this.manageServices();
        } catch (final Exception ex) {
            Log.e(TAG, "Failed to start Tracker and SignalR services. Error -> " + ex);
        }
    }

    private void manageServices() {
        // Each service is started before it is bound, so it keeps running after onPause unbinds.
        // The SignalR binder arrives asynchronously in onServiceConnected, so the registration
        // below covers only a binder kept from an earlier bind.
        final Intent trackerService = new Intent(this.getApplicationContext(), TrackerService.class);
        final Intent signalRService = new Intent(this.getApplicationContext(), SignalRService.class);
        this.startService(trackerService);
        this.startService(signalRService);
        this.bindService(trackerService, mServiceConnectionTracker, Context.BIND_AUTO_CREATE);
        this.bindService(signalRService, mServiceConnectionSignalR, Context.BIND_AUTO_CREATE);
        if (mSignalRService != null) {

            try {
                mSignalRService.registerCallbacks(mSignalRCallback);
            } catch (final RemoteException pE) {
                pE.printStackTrace();
            }

        }

    }

    /**
     * Subclasses call this from their back handling. It returns true as soon as one listener
     * consumes the event.
     */
    protected boolean isBackPressedConsumedByAnyListener() {
        for (BackPressedListener item : mBackPressedListeners) {
            if (item.onBackPressed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * There is no duplicate check, so registering a listener twice makes it run twice.
     * Unregistering removes a single occurrence.
     */
    public void registerBackPressedListener(BackPressedListener listener) {
        mBackPressedListeners.add(listener);
    }

    public void unregisterBackPressedListener(BackPressedListener listener) {
        mBackPressedListeners.remove(listener);
    }

    /**
     * Created on first use and reused for the rest of the activity's life.
     */
    public CircleProgressDialog getProgressDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new CircleProgressDialog(this, false);
        }

        return mLoadingDialog;
    }

    /**
     * Built once per activity against the PREFIX_LMS_URL string resource and then reused.
     */
    public Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = NetworkKt.createNetworkClient(getString(R.string.PREFIX_LMS_URL), false);
        }

        return mRetrofit;
    }

    /**
     * Receives the like, unlike and comment events that the stub forwards to it alongside the wall
     * listener. It does not receive post publication or removal.
     */
    public interface SignalRCommentListener {

        public void onWorkgroupCommentPublished(String groupId, String postId, Comment comment, User user);

        public void onWorkgroupCommentLiked(String groupId, String postId, String commentId, User user);

        public void onWorkgroupCommentUnliked(String groupId, String postId, String commentId, String userId);

        public void onWorkgroupCommentDeleted(String groupId, String postId, String commentId);

        public void onCommentPublished(String postId, Comment comment, User user);

        public void onCommentLiked(String postId, String commentId, User user);

        public void onCommentUnliked(String postId, String commentId, String userId);

        public void onCommentDeleted(String postId, String commentId);

        public void onPostLiked(String postId, User user);

        public void onPostUnliked(String postId, String userId);

        public void onWorkgroupPostLiked(String groupId, String postId, User user);

        public void onWorkgroupPostUnliked(String groupId, String postId, String userId);

    }

    /**
     * Receives the service's connected-id list as returned by the service, without a copy.
     */
    public interface SignalRWorkgroupListener {

        public void newConnectedUser(ArrayList<Integer> connectedUserId);
    }

    /**
     * Same signature as SignalRWorkgroupListener, but it receives a copy of the id list.
     */
    public interface SignalRConnectedUsersListener {

        public void newConnectedUser(ArrayList<Integer> connectedUserId);
    }

    /**
     * Called at the end of each onPrepareOptionsMenu run for a connected user with access.
     */
    public interface ChangeMenuStateOpenClose {

        public void changeItemNavigation();
    }

    /**
     * Receives every post and comment event the stub handles. Connected-user counts and live
     * signals go through other listeners.
     */
    public interface SignalRWallListener {

        public void onWorkgroupPostPublished(String groupId, Post post, User user);

        public void onWorkgroupPostLiked(String groupId, String postId, User user);

        public void onWorkgroupPostUnliked(String groupId, String postId, String userId);

        public void onWorkgroupPostRemoved(String groupId, String postId);

        public void onWorkgroupCommentPublished(String groupId, String postId, Comment comment, User user);

        public void onWorkgroupCommentLiked(String groupId, String postId, String commentId, User user);

        public void onWorkgroupCommentUnliked(String groupId, String postId, String commentId, String userId);

        public void onWorkgroupCommentDeleted(String groupId, String postId, String commentId);

        public void onPostPublished(Post post, User user);

        public void onPostLiked(String postId, User user);

        public void onPostUnliked(String postId, String userId);

        public void onPostRemoved(String postId);

        public void onCommentPublished(String postId, Comment comment, User user);

        public void onCommentLiked(String postId, String commentId, User user);

        public void onCommentUnliked(String postId, String commentId, String userId);

        public void onCommentDeleted(String postId, String commentId);

    }

    /**
     * Receives the live id passed to the stub's liveIsAlive.
     */
    public interface SignalRLiveListener {

        public void liveIsOnline(int liveId);
    }

}
