// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), a client of Google's servers that can't be reached here: the values come from the stub server instead.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * fetch() GETs PREFIX_LMS_URL + "remote-config" (the app's string resource PREFIX_LMS_URL, read
 * by name through the context given to FirebaseApp.initializeApp). The answer must be one JSON
 * object whose keys are the parameter names; a string value is the parameter's value, any other
 * JSON value (array, object, number...) is kept as its JSON text. For example
 * {"android_release_apps_version": [{"appId": "...", ...}], "rating_config": "[...]"}.
 * Fetched values are used once activated (activate, or fetchAndActivate); getString gives "" for
 * an unknown key. A fetch within the cache expiration of the last successful one reuses it.
 */
public class FirebaseRemoteConfig {

    static final String PATH = "remote-config";
    private static FirebaseRemoteConfig sInstance;

    private final Context mContext;
    private final Object mLock = new Object();
    private Map<String, String> mFetched;
    private Map<String, String> mActive = new HashMap<>();
    private long mLastFetchElapsed = -1;
    private FirebaseRemoteConfigSettings mSettings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        mContext = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (mLock) {
            mSettings = settings;
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public Task<Void> fetch() {
        return fetch(mSettings.getMinimumFetchIntervalInSeconds());
    }

    public Task<Void> fetch(final long minimumFetchIntervalInSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                fetchIfExpired(minimumFetchIntervalInSeconds);
                source.setResult(null);
            } catch (Exception e) {
                source.setException(e);
            }
        }, "RemoteConfigFetch").start();
        return source.getTask();
    }

    /**
     * Completes with true when fetched values were made active, false when there were none new.
     */
    public Task<Boolean> activate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        source.setResult(activateFetched());
        return source.getTask();
    }

    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                fetchIfExpired(mSettings.getMinimumFetchIntervalInSeconds());
                source.setResult(activateFetched());
            } catch (Exception e) {
                source.setException(e);
            }
        }, "RemoteConfigFetch").start();
        return source.getTask();
    }

    public String getString(String key) {
        synchronized (mLock) {
            String value = mActive.get(key);
            return value != null ? value : "";
        }
    }

    private boolean activateFetched() {
        synchronized (mLock) {
            if (mFetched == null) {
                return false;
            }
            mActive = mFetched;
            mFetched = null;
            return true;
        }
    }

    private void fetchIfExpired(long minimumFetchIntervalInSeconds) throws Exception {
        long timeoutSeconds;
        synchronized (mLock) {
            if (mLastFetchElapsed >= 0
                    && SystemClock.elapsedRealtime() - mLastFetchElapsed < minimumFetchIntervalInSeconds * 1000) {
                return;
            }
            timeoutSeconds = mSettings.getFetchTimeoutInSeconds();
        }
        int prefixId = mContext.getResources().getIdentifier("PREFIX_LMS_URL", "string", mContext.getPackageName());
        URL url = new URL(mContext.getString(prefixId) + PATH);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        int timeoutMs = (int) Math.min(Integer.MAX_VALUE, timeoutSeconds * 1000);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new Exception("Remote config fetch failed: HTTP " + code);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                values.put(key, value instanceof String ? (String) value : String.valueOf(value));
            }
            synchronized (mLock) {
                mFetched = values;
                mLastFetchElapsed = SystemClock.elapsedRealtime();
            }
        } finally {
            connection.disconnect();
        }
    }
}
