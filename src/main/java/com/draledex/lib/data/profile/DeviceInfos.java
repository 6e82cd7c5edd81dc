package com.draledex.lib.data.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.draledex.lib.utils.SharedPreferenceKeys;

import java.util.UUID;

/**
 * What the server is told about this device: its install id, its push token and its model.
 */
public class DeviceInfos {

    /**
     * A random id made on first use and kept in the preferences, so it lasts until the app data
     * is cleared.
     */
    public static String getUniqueID(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String id = preferences.getString(SharedPreferenceKeys.ARG_DEVICE_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(SharedPreferenceKeys.ARG_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * Body of the device registration, e.g.
     * {"deviceId":"…","token":"…","platform":"android","manufacturer":"…","model":"…","osVersion":"14","appVersion":"1.0"}.
     */
    public static String getDeviceInfosJsonString(Context context) {
        JsonObject infos = new JsonObject();
        infos.addProperty("deviceId", getUniqueID(context));
        infos.addProperty("token", PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SharedPreferenceKeys.ARG_DEVICE_TOKEN, ""));
        infos.addProperty("platform", "android");
        infos.addProperty("manufacturer", Build.MANUFACTURER);
        infos.addProperty("model", Build.MODEL);
        infos.addProperty("osVersion", Build.VERSION.RELEASE);
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        infos.addProperty("appVersion", appVersion);
        return infos.toString();
    }
}
