// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint; the wire format is described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import microsoft.aspnet.signalr.client.SignalRFuture;

/**
 * One hub of a HubConnection: subscribes to its events and invokes its methods.
 */
public class HubProxy {

    interface Subscription {
        void handle(JsonArray args);
    }

    private final HubConnection mConnection;
    private final String mHubName;
    private final List<String> mEventNames = new ArrayList<>();
    private final List<Subscription> mSubscriptions = new ArrayList<>();

    HubProxy(HubConnection connection, String hubName) {
        mConnection = connection;
        mHubName = hubName;
    }

    String getHubName() {
        return mHubName;
    }

    public <E1> void on(String eventName, final SubscriptionHandler1<E1> handler, final Class<E1> parameter1) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1)));
    }

    public <E1, E2> void on(String eventName, final SubscriptionHandler2<E1, E2> handler,
                            final Class<E1> parameter1, final Class<E2> parameter2) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1), arg(args, 1, parameter2)));
    }

    public <E1, E2, E3> void on(String eventName, final SubscriptionHandler3<E1, E2, E3> handler,
                                final Class<E1> parameter1, final Class<E2> parameter2, final Class<E3> parameter3) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1), arg(args, 1, parameter2), arg(args, 2, parameter3)));
    }

    public <E1, E2, E3, E4> void on(String eventName, final SubscriptionHandler4<E1, E2, E3, E4> handler,
                                    final Class<E1> parameter1, final Class<E2> parameter2,
                                    final Class<E3> parameter3, final Class<E4> parameter4) {
        subscribe(eventName, args -> handler.run(arg(args, 0, parameter1), arg(args, 1, parameter2),
                arg(args, 2, parameter3), arg(args, 3, parameter4)));
    }

    /**
     * Calls a hub method on the server; the future completes when the server has answered.
     */
    public SignalRFuture<Void> invoke(String method, Object... args) {
        // Only this untyped invoke exists here, so the server's result is never handed back, since
        // send completes the future with null; the SignalR Java client also has invoke(Class,
        // method, args), whose future yields the result decoded into that class.
        JsonObject message = new JsonObject();
        message.addProperty("H", mHubName);
        message.addProperty("M", method);
        JsonArray jsonArgs = new JsonArray();
        for (Object arg : args) {
            jsonArgs.add(HubConnection.GSON.toJsonTree(arg));
        }
        message.add("A", jsonArgs);
        return mConnection.send(message);
    }

    /**
     * Subscriptions can only be added, through on; the SignalR Java client's HubProxy also has a
     * public subscribe(eventName) returning a Subscription and a removeSubscription(eventName).
     */
    private synchronized void subscribe(String eventName, Subscription subscription) {
        mEventNames.add(eventName.toLowerCase(Locale.ROOT));
        mSubscriptions.add(subscription);
    }

    /**
     * Runs every handler subscribed to the event. A handler that throws is logged and skipped.
     */
    void dispatch(String eventName, JsonArray args) {
        List<Subscription> matching = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < mEventNames.size(); i++) {
                if (mEventNames.get(i).equals(eventName.toLowerCase(Locale.ROOT))) {
                    matching.add(mSubscriptions.get(i));
                }
            }
        }
        for (Subscription subscription : matching) {
            try {
                subscription.handle(args);
            } catch (Throwable t) {
                mConnection.log("Error in handler of " + mHubName + "." + eventName + ": " + t);
            }
        }
    }

    private static <T> T arg(JsonArray args, int index, Class<T> type) {
        JsonElement element = index < args.size() ? args.get(index) : null;
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return HubConnection.GSON.fromJson(element, type);
    }
}
