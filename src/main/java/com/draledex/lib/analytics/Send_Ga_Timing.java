/*
 * Reads the signed-in user's id from a JSON string kept in default shared preferences, and sends
 * timing and plain events to Firebase Analytics. Both senders get the FirebaseAnalytics tracker
 * from the application object, so the application context must be a MyApplication or the cast
 * throws. Each call builds a fresh Bundle of string parameters and logs it under the category,
 * which becomes the event name.
 */
package com.draledex.lib.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonParser;
import com.draledex.R;
import com.draledex.lib.MyApplication;

public class Send_Ga_Timing {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,

    }

    /**
     * An empty or missing preference returns null without parsing. Otherwise the JSON is parsed
     * and "userId" is returned as a string, or null when the key is absent. A stored value that is
     * not a JSON object makes the parse or getAsJsonObject throw.
     */
    public static String getUserId(Context context) {
        final String userDataV2 = PreferenceManager.getDefaultSharedPreferences(context).getString("user_lms_data_v2", "");

        if(!userDataV2.equals("")) {
            if(new JsonParser().parse(userDataV2).getAsJsonObject().get("userId") != null) {
                return new JsonParser().parse(userDataV2).getAsJsonObject().get("userId").getAsString();
            }
        }

        return null;
    }
    /**
     * Sends timing event.
     *
     * @param category  the event category
     * @param value     the time in millis
     * @param label     the event label
     */
    public static void sendTiming(Context context, String category, long value, String label) {
        FirebaseAnalytics mTracker = ((MyApplication) context.getApplicationContext()).getTracker();
        // Only Wi-Fi gets the Wi-Fi label. Every other active network type, or no active network, is reported as mobile.
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String networkTyp = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
                ? context.getResources().getString(R.string.GA_TIMING_NETWORK_TYPE_WIFI)
                : context.getResources().getString(R.string.GA_TIMING_NETWORK_TYPE_MOBILE);

        Bundle bundle = new Bundle();
        // The duration is stored as text, so 1234 ms becomes "1234".
        bundle.putString("value", String.valueOf(value));
        bundle.putString("network_type", networkTyp);
        bundle.putString("label", label);

        mTracker.logEvent(category, bundle);
    }

    /**
     * The label must be non-null because isEmpty is called on it. An empty label leaves the
     * "label" key out of the bundle entirely.
     */
    public static void sendEvent(Context context, String category, String action, String label) {
        FirebaseAnalytics mTracker = ((MyApplication) context.getApplicationContext()).getTracker();

        Bundle bundle = new Bundle();
        bundle.putString("action", action);

        if(!label.isEmpty()) {
            bundle.putString("label",label);
        }

        mTracker.logEvent(category,bundle);
    }
}
