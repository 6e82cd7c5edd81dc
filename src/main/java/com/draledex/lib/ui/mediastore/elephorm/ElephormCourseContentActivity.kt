/*
 * Shows one course in a WebView. onCreate reads the course id from the launching intent and builds
 * the reader URL from a string resource template. It fills that template with the course id and an
 * identifier made of the uppercased app name and the user id, enables JavaScript, and loads the
 * URL. The inner chrome client moves fullscreen content into a target FrameLayout and takes it out
 * again, sharing the custom view and callback fields with the activity.
 */
package com.draledex.lib.ui.mediastore.elephorm

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.studilib.R

import java.util.Locale

class ElephormCourseContentActivity : MyAbstractActivity() {
    private var mCourseId = ""
    private var mAppName = ""
    private var mUserId = ""

    private var mCustomView: View? = null
    private lateinit var mWbReader: WebView
    private lateinit var mProgressBar: ProgressBar
    private var mTargetView: FrameLayout? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.fragment_detail_elephorm)

        // The activity throws at once if it is started without extras; a missing course id becomes
        // an empty string.
        val bundle = intent.extras!!
        mCourseId = bundle.getString(ID_COURSE, "")
        mAppName = getString(R.string.app_name).uppercase(Locale.getDefault())

        mUserId = UserLMS.getInstance(this).mId.toString()
        mWbReader = findViewById(R.id.reader_training)
        mTargetView = findViewById(R.id.target_view)
        mProgressBar = findViewById(R.id.elephorm_training_progress_bar)
        mWbReader.webChromeClient = MyChromeClient()
        mWbReader.settings.javaScriptEnabled = true
        // For example, app name "Foo" and user id 42 give FOO_42.
        val base64 = "${mAppName}_$mUserId"
        // The template's first placeholder takes the course id and its second takes the
        // identifier.
        val url = String.format(getString(R.string.LMS_ELEPHORM_READER), mCourseId, base64)
        mWbReader.loadUrl(url)
    }

    override fun onStart() {
        super.onStart()

        mTargetView?.visibility = View.VISIBLE
        mWbReader.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun getPageNameForAnalytics(): String {
        return getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
    }

    override fun isConnected() {

    }

    override fun notConnected() {

    }

    override fun userDataUpdated() {

    }

    inner class MyChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            // The callback is kept so that onHideCustomView can report that the custom view was
            // hidden.
            mCustomViewCallback = callback
            mTargetView?.addView(view)

            mCustomView = view
            mTargetView?.visibility = View.VISIBLE
            mTargetView?.bringToFront()
        }

        override fun onHideCustomView() {
            // An early return skips a repeated hide, or a hide with nothing shown, so the callback
            // is not notified twice.
            if (mCustomView == null) {
                return
            }

            mCustomView?.visibility = View.GONE
            mTargetView?.removeView(mCustomView)
            mCustomView = null
            mTargetView?.visibility = View.GONE
            mCustomViewCallback?.onCustomViewHidden()
        }
    }

    companion object {
        /**
         * Extras key that callers use to pass the course id to onCreate.
         */
        const val ID_COURSE = "id_course"
    }

}
