/*
 * Fetches the current Firebase registration token off the main thread. When the token differs from
 * the one saved in default shared preferences, it saves the new token and posts the device info to
 * the server. Nothing reaches onPostExecute, which is empty.
 */
package com.draledex.lib.notifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.DeviceInfos;
import com.draledex.module_features_base.utils.MyLogs;

public class GetGcmTokenTask extends AsyncTask<Void, Void, String> {

    private final Context mContext;

    public GetGcmTokenTask(Context context) {
        super();
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {

        // getToken can return null while no token exists yet; the null check below then skips the
        // whole sync, and the log records only whether a token arrived.
        String token = FirebaseInstanceId.getInstance().getToken();
        MyLogs.e("FCM Registration Token received: " + (token != null));

        if (token != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Only sync the device with the server when the token changed
            if (!token.equals(preferences.getString("arg_device_token", ""))) {
                // The token is saved before the device info is posted, so a later run with the
                // same token skips the post even if this one never reached the server.
                preferences.edit().putString("arg_device_token", token).apply();
                new ObservableTask(mContext, ObservableTask.POST_DEVICE_INFO, DeviceInfos.getDeviceInfosJsonString(mContext), null);

            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(String token) {
    }
}
