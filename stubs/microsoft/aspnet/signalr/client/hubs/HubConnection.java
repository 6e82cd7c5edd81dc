// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint, over server-sent events.
//
// Wire format (what the stub server must follow):
//  * Base URL: the url given to HubConnection, with "signalr" appended when useDefaultUrl is true
//    (a "/" is put between if the url does not end with one). Every request carries, in its query
//    string, transport=serverSentEvents, connectionToken=<a random id made per start()>,
//    connectionData=<URL-encoded JSON array [{"name":"<hub>"},...] of the hubs, names lower-cased>
//    and the queryString given to HubConnection as is (here "Authorization=Bearer+<token>").
//  * Events: GET <base>/connect?<query>, header Accept: text/event-stream. The server answers 200
//    and keeps the response open as an event stream (UTF-8). Events are separated by a blank line;
//    the "data:" lines of one event are joined with "\n"; lines starting with ":" are comments
//    (keep-alives). The first event must be "data: initialized" (the connection is then up).
//    Each later event is one JSON object {"H":"<hub>","M":"<event>","A":[<arg>,...]}, or
//    {"M":[<such objects>...]} for several at once. Hub and event names are matched ignoring case.
//    Each argument is decoded with Gson into the class given to HubProxy.on for it: JSON objects
//    become HashMap/LinkedTreeMap with nested LinkedTreeMap, numbers become Double, and a number
//    read as String becomes its text (e.g. 12 -> "12"). Handlers run one after the other on the
//    thread that reads the stream.
//  * Calls: POST <base>/send?<query>, header Content-Type: application/json, body
//    {"H":"<hub>","M":"<method>","A":[<args>],"I":<invocation number>}. The server answers 200
//    with {"I":<n>,"R":<result>} or {"I":<n>,"E":"<error>"} (or an empty body).
//  * Stop: POST <base>/abort?<query> (empty body), then the client closes the stream.
//  * If the stream cannot be opened, fails or ends while the connection is not stopped, the error
//    callback gets the cause and the client opens the stream again after 2 seconds.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import microsoft.aspnet.signalr.client.ErrorCallback;
import microsoft.aspnet.signalr.client.InvalidStateException;
import microsoft.aspnet.signalr.client.LogLevel;
import microsoft.aspnet.signalr.client.Logger;
import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.transport.ClientTransport;

public class HubConnection {

    static final Gson GSON = new Gson();
    private static final long RECONNECT_DELAY_MS = 2000;

    private enum State { Disconnected, Connecting, Connected }

    private final String mBaseUrl;
    private final String mQueryString;
    private final Logger mLogger;
    private final Map<String, HubProxy> mHubs = new LinkedHashMap<>();
    private final AtomicInteger mInvocationId = new AtomicInteger();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    private volatile State mState = State.Disconnected;
    private volatile boolean mStopped;
    private volatile HttpURLConnection mStream;
    private String mConnectionToken;
    private String mTransportName = "serverSentEvents";
    private Runnable mOnConnected;
    private Runnable mOnClosed;
    private ErrorCallback mOnError;

    public HubConnection(String url, String queryString, boolean useDefaultUrl, Logger logger) {
        String base = url;
        if (useDefaultUrl) {
            base = (base.endsWith("/") ? base : base + "/") + "signalr";
        }
        mBaseUrl = base.endsWith("/") ? base : base + "/";
        mQueryString = queryString;
        mLogger = logger;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public HubProxy createHubProxy(String hubName) {
        if (mState != State.Disconnected) {
            throw new InvalidStateException("Hub proxies must be created before the connection starts");
        }
        String key = hubName.toLowerCase(Locale.ROOT);
        HubProxy proxy = mHubs.get(key);
        if (proxy == null) {
            proxy = new HubProxy(this, hubName);
            mHubs.put(key, proxy);
        }
        return proxy;
    }

    public void connected(Runnable handler) {
        mOnConnected = handler;
    }

    public void closed(Runnable handler) {
        mOnClosed = handler;
    }

    public void error(ErrorCallback handler) {
        mOnError = handler;
    }

    /**
     * Opens the event stream on a background thread. The future completes once the server has
     * sent "initialized", or fails with the first error.
     */
    public SignalRFuture<Void> start(ClientTransport transport) {
        if (mState != State.Disconnected) {
            throw new InvalidStateException("The connection is already started");
        }
        mTransportName = transport.getName();
        mStopped = false;
        mState = State.Connecting;
        mConnectionToken = UUID.randomUUID().toString();
        final SignalRFuture<Void> future = new SignalRFuture<>();
        Thread reader = new Thread(() -> readLoop(future), "SignalR-events");
        reader.setDaemon(true);
        reader.start();
        return future;
    }

    /**
     * Tells the server, closes the stream and calls the closed callback.
     */
    public void stop() {
        if (mStopped) {
            return;
        }
        mStopped = true;
        mState = State.Disconnected;
        mSender.execute(() -> {
            try {
                post("abort", "");
            } catch (IOException e) {
                log("abort failed: " + e);
            }
        });
        HttpURLConnection stream = mStream;
        if (stream != null) {
            stream.disconnect();
        }
        if (mOnClosed != null) {
            mOnClosed.run();
        }
    }

    SignalRFuture<Void> send(final JsonObject message) {
        final SignalRFuture<Void> future = new SignalRFuture<>();
        if (mState != State.Connected) {
            future.triggerError(new InvalidStateException("The connection is not started"));
            return future;
        }
        final int id = mInvocationId.getAndIncrement();
        message.addProperty("I", id);
        mSender.execute(() -> {
            try {
                String answer = post("send", message.toString());
                if (!answer.trim().isEmpty()) {
                    JsonObject result = JsonParser.parseString(answer).getAsJsonObject();
                    if (result.has("E") && !result.get("E").isJsonNull()) {
                        future.triggerError(new Exception(result.get("E").getAsString()));
                        return;
                    }
                }
                future.setResult(null);
            } catch (Exception e) {
                future.triggerError(e);
            }
        });
        return future;
    }

    void log(String message) {
        if (mLogger != null) {
            mLogger.log(message, LogLevel.Critical);
        }
    }

    private void readLoop(SignalRFuture<Void> startFuture) {
        while (!mStopped) {
            try {
                readStream(startFuture);
                if (!mStopped) {
                    throw new IOException("The event stream was closed by the server");
                }
            } catch (Exception e) {
                if (mStopped) {
                    break;
                }
                mState = State.Connecting;
                log("SignalR stream error: " + e);
                startFuture.triggerError(e);
                if (mOnError != null) {
                    mOnError.onError(e);
                }
                try {
                    Thread.sleep(RECONNECT_DELAY_MS);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }

    private void readStream(SignalRFuture<Void> startFuture) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url("connect")).openConnection();
        connection.setRequestProperty("Accept", "text/event-stream");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(0);
        mStream = connection;
        try {
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new IOException("connect answered HTTP " + code);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder data = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isEmpty()) {
                    if (data.length() > 0) {
                        onEvent(data.toString(), startFuture);
                        data.setLength(0);
                    }
                } else if (line.startsWith("data:")) {
                    if (data.length() > 0) data.append('\n');
                    data.append(line.substring(5).startsWith(" ") ? line.substring(6) : line.substring(5));
                }
            }
        } finally {
            mStream = null;
            connection.disconnect();
        }
    }

    private void onEvent(String data, SignalRFuture<Void> startFuture) {
        if ("initialized".equals(data.trim())) {
            mState = State.Connected;
            startFuture.setResult(null);
            if (mOnConnected != null) {
                mOnConnected.run();
            }
            return;
        }
        JsonObject message;
        try {
            message = JsonParser.parseString(data).getAsJsonObject();
        } catch (RuntimeException e) {
            log("Unreadable SignalR event: " + data);
            return;
        }
        JsonElement batch = message.get("M");
        if (batch != null && batch.isJsonArray()) {
            for (JsonElement item : batch.getAsJsonArray()) {
                dispatch(item.getAsJsonObject());
            }
        } else {
            dispatch(message);
        }
    }

    private void dispatch(JsonObject message) {
        if (!message.has("H") || !message.has("M")) {
            return;
        }
        HubProxy proxy = mHubs.get(message.get("H").getAsString().toLowerCase(Locale.ROOT));
        if (proxy == null) {
            return;
        }
        JsonArray args = message.has("A") && message.get("A").isJsonArray() ? message.getAsJsonArray("A") : new JsonArray();
        proxy.dispatch(message.get("M").getAsString(), args);
    }

    private String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(path)).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Content-Type", "application/json");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException(path + " answered HTTP " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            return new String(answer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private String url(String path) throws IOException {
        JsonArray hubs = new JsonArray();
        for (HubProxy proxy : mHubs.values()) {
            JsonObject hub = new JsonObject();
            hub.addProperty("name", proxy.getHubName().toLowerCase(Locale.ROOT));
            hubs.add(hub);
        }
        StringBuilder url = new StringBuilder(mBaseUrl).append(path)
                .append("?transport=").append(mTransportName)
                .append("&connectionToken=").append(URLEncoder.encode(mConnectionToken, "UTF-8"))
                .append("&connectionData=").append(URLEncoder.encode(hubs.toString(), "UTF-8"));
        if (mQueryString != null && !mQueryString.isEmpty()) {
            url.append('&').append(mQueryString);
        }
        return url.toString();
    }
}
