/*
 * Keeps one SignalR hub connection open while clients are bound and passes each hub event on to
 * every registered SignalRCallback. onCreate starts a background HandlerThread whose handler opens
 * the connection. Binding cancels a delayed shutdown message and unbinding schedules it; when that
 * message runs, the service disconnects and stops itself. A connectivity receiver reconnects when
 * the network returns while a client is bound. Hub handlers update the shared connected-user map
 * and count, then broadcast through one RemoteCallbackList, and lock1 keeps those broadcasts from
 * overlapping.
 */
package com.draledex.lib.services.signalR;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.draledex.R;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.services.SignalRCallback;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler2;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler3;
import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler4;
import microsoft.aspnet.signalr.client.transport.ServerSentEventsTransport;

/**
 * Used to handle SignalR connections and forward events to all the bound activities
 * The service will be kept as long as there are some bound activities
 */
public class SignalRService extends Service {

    /**
     * Future returned by HubConnection.start in createObjects. disconnect cancels it, so
     * disconnect relies on createObjects having run at least once.
     */
    private SignalRFuture<Void> connectionFuture;
    /**
     * Proxy for the "connectionV2Hub" hub, which delivers the online-user list, login, logout and
     * count events. disconnect sets it to null, so getConnectionHub returns null afterwards.
     */
    private HubProxy mHubConnection;
    private HubProxy mHubWall;
    private HubProxy mHubMessage;
    private HubProxy mHubLive;
    /**
     * Online users keyed by user id. The map is concurrent because hub handlers write it from the
     * connection's threads while the public getters may read it from other threads.
     * publishOnlineUsersList replaces it wholesale, and login and logout events edit one entry at
     * a time.
     */
    private ConcurrentHashMap<Integer, User> mConnectedUsers = new ConcurrentHashMap<>();
    private HubConnection mConnection;
    private Context mContext;
    /**
     * Set back to 0 on a successful connect and when the network returns. The error callback
     * compares it with 3 only to choose which line to log.
     */
    private int mNbConnectionRetry = 0;
    /**
     * True from a bind or rebind until the next unbind. The network receiver reads it to decide
     * whether to reconnect.
     */
    private boolean mIsBound = false;
    private BroadcastReceiverCheckNetworkForSignalR mNetworkStateBR;

    /**
     * Count pushed to clients by onRebind, sendUpdateConnectedUser and publishUsersCount. It is
     * set from the size of the online list or from the server's count, so it can differ from
     * mConnectedUsers.size().
     */
    private int mNbConnectedUsers = 0;
    // lock
    private final Object lock1 = new Object();

    /**
     * Builds a fresh id list from a snapshot of the map and scans it, so the cost grows with the
     * number of online users. userId is boxed to Integer so that contains compares it with the
     * stored keys.
     */
    public boolean isUserConnected(int userId) {
        return getConnectedUserIdList().contains(userId);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while the service
     * exists.
     */
    public class BroadcastReceiverCheckNetworkForSignalR extends BroadcastReceiver
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Only the connectivity-change action is handled; any other action is ignored.
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action))
            {
                boolean isConnected = isNetworkConnected(context);
                // Reconnects only while bound, so a service that is waiting for its delayed
                // shutdown does not open a new connection. The retry count is reset first, so the
                // new attempt starts from zero.
                if(isConnected && SignalRService.this.mIsBound) {
                    SignalRService.this.mNbConnectionRetry = 0;
                    initSignalR();
                }
            }
        }
    }

    /**
     * Builds the hub URL by joining two string resources and sends the stored token as a query
     * parameter. A token of "abc" gives "Bearer abc", which URL-encodes to the query string
     * "Authorization=Bearer+abc" because URLEncoder turns the space into "+".
     */
    private void initSignalR() {
        try{
            // The future returned by connect is discarded; the outcome is visible only through the
            // connected, error and closed callbacks set in createObjects.
            connect(getString(R.string.PREFIX_LMS_URL)+ getString(R.string.LMS_SGNALR), "Authorization=" + URLEncoder.encode("Bearer " + UserLMS.getInstance(getApplicationContext()).mToken, "utf-8"), getApplicationContext());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch only prints the
            // stack trace and no connection is attempted.
            e.printStackTrace();
        }
    }

    /**
     * Binder handed to clients in the same process. getService gives direct access to the
     * service's public methods, and the register and unregister methods add callbacks to, or
     * remove them from, the shared mCallbacks list.
     */
    public class SignalRServiceBinder extends Binder {
        public SignalRService getService() { return SignalRService.this; }

        public void registerCallbacks(SignalRCallback callback) throws RemoteException {
            // A registered callback receives every broadcast from this point on. The boolean that
            // register returns is not checked.
            mCallbacks.register(callback);
        }

        public void unregisterCallbacks(SignalRCallback callback) throws RemoteException {
            mCallbacks.unregister(callback);
        }
    }

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the HandlerThread created in onCreate, so connecting and tearing down happen off
         * the main thread, one message at a time. Messages with any other code are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_SERVICE_STARTED:
                    MyLogs.t(" SignalR Service Started ");
                    initSignalR();
                    break;
                // Reached only when no bind or rebind removed this message within the second after
                // an unbind. disconnect runs before stopSelf, so the hub connection is stopped
                // before the service ends.
                case MESSAGE_APP_CLOSED:
                    disconnect();
                    stopSelf();
                    break;
            }
        }
    }

    /**
     * Called for later binds because onUnbind returns true. It cancels the pending shutdown in the
     * same way as onBind, then pushes the current count so a returning client sees it at once.
     */
    @Override
    public void onRebind(Intent intent) {
        MyLogs.t(" SignalR Service onReBind ");
        mServiceHandler.removeMessages(MESSAGE_APP_CLOSED);
        mIsBound = true;
        // Broadcast the current count to all clients
        synchronized (lock1) {
            // beginBroadcast takes a snapshot of the registered callbacks and returns how many
            // there are. It must be paired with finishBroadcast and cannot be nested, which is why
            // each broadcast here holds lock1.
            final int N = mCallbacks.beginBroadcast();
            // Walks the indices from N-1 down to 0; with 3 callbacks, the calls go to items 2, 1
            // and 0.
            for (int i = N; i > 0; i--) {
                try {
                    // The exception is caught for each callback, so one failing client does not
                    // stop delivery to the rest.
                    mCallbacks.getBroadcastItem(i - 1).updateNbConnectedUsers(mNbConnectedUsers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }

        super.onRebind(intent);
    }


    /**
     * Pushes mNbConnectedUsers to every registered callback. It locks on the service instance
     * rather than on lock1.
     */
    public synchronized void sendUpdateConnectedUser() {
        final int N = mCallbacks.beginBroadcast();
        for (int i = N; i > 0; i--) {
            try {
                // Broadcast to all clients the new value.
                mCallbacks.getBroadcastItem(i - 1).updateNbConnectedUsers(mNbConnectedUsers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * Client callbacks shared by all broadcasts. RemoteCallbackList removes entries whose hosting
     * process dies, and beginBroadcast gives each broadcast a fixed snapshot even if clients
     * register or unregister meanwhile.
     */
    private final RemoteCallbackList<SignalRCallback> mCallbacks = new RemoteCallbackList<>();

    private SubscriptionHandler1 handlerConversation;
    private SubscriptionHandler2 handlerMessage;
    private SubscriptionHandler1 handlerWall;

    /**
     * Message codes for ServiceHandler. MESSAGE_APP_CLOSED is sent with a delay by onUnbind and
     * removed from the queue by onBind and onRebind.
     */
    private static final int MESSAGE_APP_CLOSED = 0;
    private static final int MESSAGE_SERVICE_STARTED = 1;
    /**
     * Created in onCreate before any message can be posted. onBind, onRebind, onUnbind and
     * onDestroy all dereference it.
     */
    private ServiceHandler mServiceHandler;

    /**
     * The same binder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new SignalRServiceBinder();

    @Override
    public void onCreate() {
        MyLogs.t(" SignalR Service onCreate ");
        // enable Keep-Alive
        System.setProperty("http.keepAlive", "true");

        // Background priority keeps connection setup from competing with UI work.
        HandlerThread thread = new HandlerThread("SignalRService",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        Looper mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        // Posting the message rather than calling initSignalR directly moves the first connect
        // onto the handler thread and lets onCreate return quickly.
        Message msg = new Message();
        msg.what = MESSAGE_SERVICE_STARTED;
        mServiceHandler.sendMessage(msg);

        // register BroadcastReceiver on network state changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        mNetworkStateBR = new BroadcastReceiverCheckNetworkForSignalR();
        // Only a sender that holds ACCESS_NETWORK_STATE can deliver to this receiver. With a null
        // scheduler, onReceive runs on the main thread, so reconnects triggered by the network run
        // there too.
        registerReceiver(mNetworkStateBR, intentFilter, "android.permission.ACCESS_NETWORK_STATE", null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogs.t(" SignalR Service onStart ");
        // If the system kills the service, it is not recreated until it is started or bound again;
        // the binds, not this call, drive its lifetime.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        MyLogs.t(" SignalR Service onBind ");
        // Removing a pending close lets a client that binds within a second of an unbind keep the
        // existing connection instead of forcing a reconnect.
        mServiceHandler.removeMessages(MESSAGE_APP_CLOSED);
        mIsBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MyLogs.t(" SignalR Service onUnBind ");
        Message msg = new Message();
        msg.what = MESSAGE_APP_CLOSED;
        // Kill the SignalR Service after 1 second unless a client binds again
        mServiceHandler.sendMessageDelayed(msg, 1000);
        mIsBound = false;
        return true;
    }

    @Override
    public void onDestroy() {
        MyLogs.t(" SignalR Service destroyed ");
        // Balances the registerReceiver call in onCreate. Quitting the looper ends the
        // HandlerThread, and any messages still queued are dropped.
        unregisterReceiver(mNetworkStateBR);
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Returns null until createObjects has run. After a reconnect it returns the new connection
     * object.
     */
    public HubConnection getHubConnection() {
        return mConnection;
    }

    /**
     * Null before the first connect and after disconnect.
     */
    public HubProxy getConnectionHub() {
        return mHubConnection;
    }

    /**
     * Null before the first connect and after disconnect.
     */
    public HubProxy getMessageHub() {
        return mHubMessage;
    }

    public HubProxy getmHubLive() {
        return mHubLive;
    }

    /**
     * Stores the context that the message handlers later pass to ObservableTaskMessagerie, then
     * creates the future that createObjects completes with an error on failure.
     */
    private SignalRFuture<Void> connect( String serverUrl, String queryString, final Context context ) {
        mContext = context;
        final SignalRFuture<Void> future = new SignalRFuture<>();
        // Connect to the server
        createObjects(serverUrl, future, queryString);
        return future;
    }

    /**
     * Builds a new HubConnection, creates the four hub proxies and their handlers, starts the
     * connection with Server-Sent Events and attaches the lifecycle callbacks. Each call replaces
     * all proxies, so handler registrations made on earlier proxies do not carry over.
     */
    private void createObjects( String serverUrl, final SignalRFuture<Void> future, String queryString) {
        Logger logger = new Logger() {
            @Override
            public void log( String message, LogLevel level ) {
                // Only Critical messages reach the app log; the library's messages at other levels
                // are discarded.
                if (level == LogLevel.Critical){
                    MyLogs.d(message);
                }

            }
        };

        // A reconnection replaces the previous connection, which is stopped so that its events
        // are not received twice.
        if (mConnection != null) {
            // stop is called while the old object is still referenced; once mConnection is
            // reassigned below, nothing here could reach the old connection to stop it.
            mConnection.stop();
        }
        // Create Android connection instance with the provided Url and logger
        mConnection = new HubConnection( serverUrl, queryString, true, logger );

        try {
            // Create HubProxy objects for hub used in the app
            mHubConnection = mConnection.createHubProxy( "connectionV2Hub" );
            mHubMessage = mConnection.createHubProxy( "messengerHub" );
            mHubWall = mConnection.createHubProxy( "newsfeedv2" );
            mHubLive = mConnection.createHubProxy( "liveHub" );
            initHandlers();
        }
        catch ( InvalidStateException e ) {
            MyLogs.d( "Error getting creating proxy: " + e.toString() );
            // On failure the error goes to the future, but the method still builds the transport
            // and starts the connection below.
            future.triggerError( e );
        }

        // Build the transport instance to use
        final ServerSentEventsTransport transport = new ServerSentEventsTransport(mConnection.getLogger());

        // Start the connection
        connectionFuture = mConnection.start(transport);

        // Set the callback call on successful connection
        mConnection.connected( new Runnable() {
            @Override
            public void run() {
                // A successful connect sets the retry counter back to zero.
                mNbConnectionRetry = 0;
                MyLogs.i("SignalR Connected");
            }
        } );

        // Set the callback call on connection error
        mConnection.error( new ErrorCallback() {
            @Override
            public void onError( Throwable error ) {
                MyLogs.e( "Connection error: " + error.toString());
                // The isDone check reports only the first error to the future; any later errors
                // are only logged by the line above.
                if(!future.isDone()) {

                    future.triggerError(error);

                    // Both branches only log. A real reconnect comes from the network receiver,
                    // which calls initSignalR again.
                    if(mIsBound && SignalRService.this.isNetworkConnected(getApplicationContext()) && mNbConnectionRetry < 3) {
                        MyLogs.e("SignalR service bound - network connected : retrying");
                    } else {
                        MyLogs.e("SignalR service bound - network disconnected");
                    }
                }
            }
        } );

        // Set the callback call on connection closed
        mConnection.closed( new Runnable() {
            public void run() {
                // Closing is only logged; state such as the user map and the counts is left as it
                // was.
                MyLogs.i("SignalR Closed");
            }
        } );
    }

    /**
     * initHandlers contains all the handler for the different hubs
     */
    private void initHandlers() {

        // Receives the full online list. It stores the list size as the count, builds a new map
        // aside and then swaps the map contents, without broadcasting. Entries with ids 5, 7 and 5
        // give a count of 3 but a map of 2, because the later id 5 overwrites the earlier one.
        SubscriptionHandler1 updateUserHandler = new SubscriptionHandler1<ArrayList<LinkedTreeMap>>() {
            @Override
            public void run(ArrayList<LinkedTreeMap> users) {
                mNbConnectedUsers = users.size();

                final Gson gson = new Gson();
                Map<Integer, User> connectedUsers = new HashMap<>();
                for (LinkedTreeMap linkedTreeMap : users) {
                    User u = extractUser(gson, linkedTreeMap);
                    connectedUsers.put(u.mId, u);
                }
                // A reader running between clear and putAll sees an empty or partly filled map.
                // Building connectedUsers first limits that span to the copy itself.
                mConnectedUsers.clear();
                mConnectedUsers.putAll(connectedUsers);
            }

            private User extractUser(final Gson gson, final LinkedTreeMap treeMap) {
                // The SignalR client hands over generic LinkedTreeMaps, so each one goes through
                // Gson twice: first into a JsonObject, then bound to User.
                JsonObject user = gson.toJsonTree(treeMap).getAsJsonObject();
                final User userObject = gson.fromJson(user, User.class);
                // Possibility to get promotionsV2
                final ArrayList<Promotion> promotionsV2 = extractPromotionsV2(gson, user);
                // promotionsV2 replaces mPromotions only when it is present and non-empty. If the
                // field is missing or holds [], User keeps whatever Gson bound from the rest of
                // the object.
                if(promotionsV2!=null && promotionsV2.size()>0){
                    userObject.mPromotions = promotionsV2;
                }
                return userObject;
            }

            private ArrayList<Promotion> extractPromotionsV2(final Gson gson, final JsonObject jsonObject) {
                final JsonElement promotionsV2JsonElement = jsonObject.get("promotionsV2");
                if (promotionsV2JsonElement != null) {
                    // The TypeToken carries the generic List<Promotion> type, which a plain class
                    // literal cannot express. Gson then builds an ArrayList, which is what the
                    // cast to the return type expects.
                    return gson.fromJson(promotionsV2JsonElement, (new TypeToken<List<Promotion>>() {}).getType());
                }
                return null;
            }
        };

        // Runs a separate broadcast for each live entry. With 2 entries and 3 callbacks,
        // liveIsAlive is called 6 times and beginBroadcast twice.
        SubscriptionHandler1 liveAllHandler = new SubscriptionHandler1<ArrayList<LinkedTreeMap>>() {
            @Override
            public void run(ArrayList<LinkedTreeMap> liveList) {

                synchronized (lock1) {
                    for (LinkedTreeMap l : liveList) {
                        final int N = mCallbacks.beginBroadcast();
                        for (int i = N; i > 0; i--) {
                            try {
                                // Gson parses JSON numbers inside a LinkedTreeMap as Double, so
                                // the id is cast and then truncated with intValue; 17.0 becomes
                                // 17. A missing or non-numeric id fails inside the try, so it is
                                // printed and the loop moves to the next callback.
                                mCallbacks.getBroadcastItem(i - 1).liveIsAlive(((Double) l.get("id")).intValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mCallbacks.finishBroadcast();
                    }
                }
            }
        };

        // Same per-entry broadcast as liveAllHandler; it is registered for the group event below.
        SubscriptionHandler1 liveGroupHandler = new SubscriptionHandler1<ArrayList<LinkedTreeMap>>() {
            @Override
            public void run(ArrayList<LinkedTreeMap> liveList) {

                synchronized (lock1) {
                    for (LinkedTreeMap l : liveList) {
                        final int N = mCallbacks.beginBroadcast();
                        for (int i = N; i > 0; i--) {
                            try {
                                mCallbacks.getBroadcastItem(i - 1).liveIsAlive(((Double) l.get("id")).intValue());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mCallbacks.finishBroadcast();
                    }
                }
            }
        };

        // Each conversation event builds an ObservableTaskMessagerie with GET_MESSAGES and the
        // context stored by connect. Nothing is broadcast to the callbacks.
        mHubMessage.on("conversationReceived", new SubscriptionHandler1<HashMap>() {
                    @Override
                    public void run(HashMap map) {
                        ObservableTaskMessagerie obsMes = new ObservableTaskMessagerie(mContext, ObservableTaskMessagerie.GET_MESSAGES, null, null, null);
                    }
                }, HashMap.class );

        mHubMessage.on("messageReceived",  new SubscriptionHandler2<String, HashMap>() {
            @Override
            public void run( String channelId, HashMap map ) {
                Double conversationId = ((Double) ((LinkedTreeMap) map.get("Users")).get("id"));
                // Same construction as for conversationReceived; message events are not passed to
                // the registered callbacks either.
                ObservableTaskMessagerie obsMes = new ObservableTaskMessagerie(mContext, ObservableTaskMessagerie.GET_MESSAGES, null, null, null);
            }
        }, String.class, HashMap.class );

        // The ArrayList class literal has no element type, so the handler receives the elements as
        // the LinkedTreeMaps it expects.
        mHubConnection.on( "publishOnlineUsersList", updateUserHandler, ArrayList.class );

        mHubConnection.on("userLoggedIn", new SubscriptionHandler1<LinkedTreeMap>() {
            @Override
            public void run(LinkedTreeMap user) {
                Gson gson = new Gson();
                JsonObject jsonUser = gson.toJsonTree(user).getAsJsonObject();
                User connectUser = gson.fromJson(jsonUser, User.class);
                // An id that is already present keeps its existing User, so a repeated login does
                // not replace the stored data.
                if (!mConnectedUsers.containsKey(connectUser.mId)) {
                    mConnectedUsers.put(connectUser.mId, connectUser);
                }


                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            // This broadcast sends the map size rather than mNbConnectedUsers, so
                            // the two counts can be sent to clients at different times.
                            mCallbacks.getBroadcastItem(i - 1).updateNbConnectedUsers(mConnectedUsers.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, LinkedTreeMap.class);

        mHubConnection.on("userLoggedOut", new SubscriptionHandler1<Double>() {
            @Override
            public void run(Double user) {
                // The id arrives as a Double and is truncated, so 42.0 removes key 42. An unknown
                // id leaves the map unchanged but still triggers the broadcast.
                if (mConnectedUsers.containsKey(user.intValue())) {
                    mConnectedUsers.remove(user.intValue());
                }

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).updateNbConnectedUsers(mConnectedUsers.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, Double.class);

        mHubConnection.on("publishUsersCount", new SubscriptionHandler1<String>() {
            @Override
            public void run(String nb) {
                synchronized (lock1) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric string before
                    // anything is broadcast. Assigning the value under lock1 keeps it from
                    // changing between the assignment and the broadcast.
                    mNbConnectedUsers = Integer.valueOf(nb);

                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).updateNbConnectedUsers(mNbConnectedUsers);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class);

        // Both live events share the per-entry liveIsAlive broadcast defined above.
        mHubLive.on("publishLiveAll", liveAllHandler, ArrayList.class);

        mHubLive.on("publishLiveGroup", liveGroupHandler, ArrayList.class);

        // NEWSFEED

        mHubWall.on("onNewPostPublished",  new SubscriptionHandler1<HashMap>() {
            @Override
            public void run( HashMap map ) {

                // The post map is serialized back to a JSON string, so callbacks receive a plain
                // String instead of library types.
                String postStr = new Gson().toJson(map);

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onPostPublished(postStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, HashMap.class);

        mHubWall.on("onPostLiked",  new SubscriptionHandler2<String, HashMap>() {
            @Override
            public void run(String postIdStr, HashMap map) {

                // Parsing and then calling String.valueOf normalizes the id, so "042" is forwarded
                // as "42". A non-numeric id throws NumberFormatException before the broadcast.
                int postId = Integer.parseInt(postIdStr);
                String postStr = new Gson().toJson(map);

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onPostLiked(String.valueOf(postId), postStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, HashMap.class);

        // Declared as Object because both values arrive as JSON numbers, which are cast to Double;
        // 12.0 is sent on as "12".
        mHubWall.on("onPostUnliked",  new SubscriptionHandler2<Object, Object>() {
            @Override
            public void run( Object p1,  Object p2) {
                int postId = ((Double) p1).intValue();
                int userId = ((Double) p2).intValue();

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onPostUnliked(String.valueOf(postId), String.valueOf(userId));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, Object.class, Object.class);

        mHubWall.on("onPostRemoved",  new SubscriptionHandler1<String>() {
            @Override
            public void run(String postId) {
                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onPostRemoved(postId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class);

        // The comment map and the second map become two separate JSON strings; the post id is
        // passed on unchanged.
        mHubWall.on("onNewCommentPublished", new SubscriptionHandler3<String, HashMap, HashMap>() {
            @Override
            public void run(String postIdStr, HashMap commentMap, HashMap map2) {

                Gson gson = new Gson();
                String commentStr = gson.toJson(commentMap);
                String comment_updatedStr = gson.toJson(map2);

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onCommentPublished(postIdStr, commentStr, comment_updatedStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, HashMap.class, HashMap.class);

        // Only the user map is serialized; the post and comment ids are forwarded exactly as
        // received.
        mHubWall.on("onCommentLiked",  new SubscriptionHandler3<String, String, HashMap>() {
            @Override
            public void run(String postId, String commentId, HashMap userMap) {

                Gson gson = new Gson();
                String commentStr = gson.toJson(userMap);

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onCommentLiked(postId, commentId, commentStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, HashMap.class);

        // All three values arrive as strings and are passed straight through.
        mHubWall.on("onCommentUnliked",  new SubscriptionHandler3<String, String, String>() {
            @Override
            public void run( String postId,  String commentId, String userId) {

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onCommentUnliked(postId, commentId, userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class);

        // Both ids are forwarded unchanged to onCommentDeleted.
        mHubWall.on("onCommentDeleted",  new SubscriptionHandler2<String, String>() {
            @Override
            public void run(String postId, String commentId) {
                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onCommentDeleted(postId, commentId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class);

        // WORKGROUPS

        mHubWall.on("onNewWorkgroupPostPublished",  new SubscriptionHandler2<String, HashMap>() {
            // The partnership id is passed through, and the new post map is serialized to JSON.
            @Override
            public void run( String partnershipId, HashMap newPostMap ) {

                String newPostMapStr = new Gson().toJson(newPostMap);

                synchronized (lock1) {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupPostPublished(partnershipId, newPostMapStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, HashMap.class);

        // The liker's map is serialized to JSON; the partnership and post ids are passed through.
        mHubWall.on("onWorkgroupPostLiked",  new SubscriptionHandler3<String, String, HashMap>() {
            @Override
            public void run(String partnershipId, String postId, HashMap userMap) {

                String userMapStr = new Gson().toJson(userMap);

                synchronized (lock1) {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupPostLiked(partnershipId, postId, userMapStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, HashMap.class);

        // All three strings are forwarded unchanged to onWorkgroupPostUnliked.
        mHubWall.on("onWorkgroupPostUnliked",  new SubscriptionHandler3<String, String, String>() {
            @Override
            public void run( String partnershipId, String postId, String idUserUnlike) {

                synchronized (lock1) {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupPostUnliked(partnershipId, postId, idUserUnlike);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class);

        // Both ids are forwarded unchanged to onWorkgroupPostRemoved.
        mHubWall.on("onWorkgroupPostRemoved",  new SubscriptionHandler2<String, String>() {
            @Override
            public void run(String partnershipId, String postId) {
                synchronized (lock1) {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupPostRemoved(partnershipId, postId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class);

        mHubWall.on("onWorkgroupCommentPublished", new SubscriptionHandler3<String, String, HashMap>() {
            @Override
            public void run(String partnershipId, String postId, HashMap newCommentMap) {

                String newCommentStr = new Gson().toJson(newCommentMap);
                // This event carries no updated-comment payload, so an empty string fills that
                // argument of the callback.
                String comment_updatedStr = "";

                synchronized (lock1) {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupCommentPublished(partnershipId, postId, newCommentStr, comment_updatedStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, HashMap.class);


        // Four-argument event: the three ids are passed through and the user map is sent as JSON.
        mHubWall.on("onWorkgroupCommentLiked",  new SubscriptionHandler4<String, String, String, HashMap>() {
            @Override
            public void run(String partnershipId, String postId, String commentId, HashMap userMap) {

                String userMapStr = new Gson().toJson(userMap);

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupCommentLiked(partnershipId, postId, commentId, userMapStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class, HashMap.class);

        // Four-argument event whose values all arrive as strings and are forwarded unchanged.
        mHubWall.on("onWorkgroupCommentUnliked",  new SubscriptionHandler4<String, String, String, String>() {
            @Override
            public void run( String partnershipId,  String postId, String commentId, String idUserUnlike) {

                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupCommentUnliked(partnershipId, postId, commentId, idUserUnlike);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class, String.class);

        // The three ids are forwarded unchanged to onWorkgroupCommentDeleted.
        mHubWall.on("onWorkgroupCommentDeleted",  new SubscriptionHandler3<String, String, String>() {
            @Override
            public void run(String partnershipId, String postId, String commentId) {
                synchronized (lock1) {
                    // Broadcast to all clients the new value.
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = N; i > 0; i--) {
                        try {
                            mCallbacks.getBroadcastItem(i - 1).onWorkgroupCommentDeleted(partnershipId, postId, commentId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mCallbacks.finishBroadcast();
                }
            }
        }, String.class, String.class, String.class);
    }


    /**
     * Copies the concurrent map first, so the returned list is a snapshot that later hub events do
     * not change. The order follows HashMap iteration and is not defined.
     */
    public ArrayList<User> getConnectedUserList() {

        Map<Integer, User> connectedUsers = new HashMap<>(mConnectedUsers);
        return new ArrayList<User>(connectedUsers.values());
    }

    /**
     * Snapshot of the keys, taken the same way as getConnectedUserList; the order is not defined.
     */
    public ArrayList<Integer> getConnectedUserIdList() {

        Map<Integer, User> connectedUsers = new HashMap<>(mConnectedUsers);
        return new ArrayList<Integer>(connectedUsers.keySet());
    }


    /**
     * Requires that createObjects has run, since connectionFuture and mConnection are
     * dereferenced. Only the connection and message hub proxies are cleared.
     */
    private void disconnect() {
        mHubConnection = null;
        mHubMessage = null;
        // Cancelling the start future before stop also ends a connect attempt that is still
        // pending.
        connectionFuture.cancel();
        mConnection.stop();
    }

    private boolean isNetworkConnected(Context context) {
        // A null context returns false without calling the helper.
        return context != null && ConnectivityHelper.isConnectedToNetwork(context);
    }
}
