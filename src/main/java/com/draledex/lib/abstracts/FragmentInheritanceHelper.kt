/*
 * Tracks whether a user is connected by reading the boolean am_I_connected from the default shared
 * preferences, and tells its observers whenever a preference changes. onCreate must run first: it
 * loads the preferences, registers for changes and caches the flag, and onDestroy unregisters. The
 * other methods set the action bar title and send screen and event reports through the
 * application's tracker.
 */
package com.draledex.lib.abstracts

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.draledex.lib.MyApplication
import com.draledex.module_features_base.observables.BaseObservable

class FragmentInheritanceHelper
    : BaseObservable<FragmentInheritanceHelper.OnUserConnectionListener>(), SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var mSharedPreferences: SharedPreferences
    // Cached copy of the preference, which stays false until onCreate reads it.
    private var mAmIConnected: Boolean = false

    fun onCreate(context: Context, savedInstanceState: Bundle?) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this)

        mAmIConnected = mSharedPreferences.getBoolean("am_I_connected", false)
    }

    fun onDestroy() {
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any non-null key re-reads the flag and calls every observer, even when the changed key
        // is another preference or the value did not change; a null key does nothing.
        key?.let {
            if (mSharedPreferences.getBoolean("am_I_connected",  false)) {
                mAmIConnected = true
                for (observer in listeners) {
                    observer.onUserConnected()
                }
            } else {
                mAmIConnected = false
                for (observer in listeners) {
                    observer.onUserNotConnected()
                }
            }
        }
    }

    fun onActivityCreated(title: String?, savedInstanceState: Bundle?, activity: AppCompatActivity) {

        // A null or empty title, or an activity with no action bar, leaves the current title in
        // place.
        if (title != null && title.isNotEmpty() && activity.supportActionBar != null) {
            activity.supportActionBar?.title = title
        }
    }

    fun sendScreenViewAnalytics(screenName: String?, activity: Activity) {
        screenName?.let {
            (activity.application as MyApplication).tracker.setCurrentScreen(activity, screenName, null)
        }
    }

    fun sendEventAnalytics(category: String?, action:String?, label:String?, activity: Activity) {
        // Each send method casts the activity's application to MyApplication. For example, label
        // "x" and category "y" give a VIEW_ITEM event carrying ITEM_NAME x, ITEM_CATEGORY y and a
        // custom ACTION entry.
        val mFirebaseAnalytics = (activity.application as MyApplication).tracker
        val eventBundle = Bundle()
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        eventBundle.putString("ACTION", action)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, eventBundle)
    }

    fun sendFeedbackFeatureEventAnalytics(category: String?, action:String?, label:String?, activity: Activity) {
        val mFirebaseAnalytics = (activity.application as MyApplication).tracker
        val eventBundle = Bundle()
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label)
        eventBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        eventBundle.putString("ACTION", action)
        mFirebaseAnalytics.logEvent("feedback_feature", eventBundle)
    }

    // The caller supplies the event name; without a label, the event is logged with an empty
    // bundle.
    fun sendFeedbackAbTestingEventAnalytics(event: String, label:String? = null, activity: Activity){
        val mFirebaseAnalytics = (activity.application as MyApplication).tracker

        val eventBundle = Bundle()
        label?.apply {
            eventBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this)
        }
        mFirebaseAnalytics.logEvent(event, eventBundle)
    }

    val isUserConnected: Boolean
            get() {
            return mAmIConnected
        }

    interface OnUserConnectionListener {
        fun onUserConnected()
        fun onUserNotConnected()
    }
}
