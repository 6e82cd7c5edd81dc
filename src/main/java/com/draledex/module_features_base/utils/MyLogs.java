/*
 * Static wrappers that send every message to the Android log under one fixed tag; t logs at error
 * level with asterisk padding so the line stands out.
 */
package com.draledex.module_features_base.utils;

import android.util.Log;

public class MyLogs {
    private static final String LOG_TAG = "STUDILIB";

    private MyLogs() {}


    public static void d(String content) {
        Log.d(LOG_TAG, content);
    }
    public static void e(String content) {
        Log.e(LOG_TAG, content);
    }
    public static void i(String content) {
        Log.i(LOG_TAG, content);
    }
    public static void t(String content) {
        Log.e(LOG_TAG, "************" + content + "*************** ");
    }
}
