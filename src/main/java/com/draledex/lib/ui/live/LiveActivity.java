/*
 * Shows a live or replay session page in a WebView with a custom user agent. The page URL comes
 * from an intent extra. Without one, an ObservableTaskPlanningEvent is built for the event id with
 * this activity as its observer, and update() loads the replay URL taken from the JSON result.
 * Links to the session host close the screen, and links outside the platform domain go to
 * FileOpener. Fullscreen video from the page is placed in mTargetView by MyChromeClient. onResume
 * and onPause start and stop the hub timer, report the session when the id is positive, and pass
 * the lifecycle on to the WebView.
 */
package com.draledex.lib.ui.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.live.LiveDetailed;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

public class LiveActivity extends MyAbstractActivity implements Observer {

    public static final String INTENT_EXTRA_ID = "live_id";
    private static final String INTENT_EXTRA_URL_TO_LOAD = "url_to_load";

    private Toolbar mToolbar;
    private WebView mWebView;
    private FrameLayout mTargetView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;

    private int mEventId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);

        String mScreen = getIntent().getStringExtra(INTENT_EXTRA_URL_TO_LOAD);
        // Defaults to 0 when the extra is absent; only a positive id turns on the session
        // reporting in onResume and onPause.
        mEventId = getIntent().getIntExtra(INTENT_EXTRA_ID, 0);
        mWebView = findViewById(R.id.webViewSection);
        mTargetView = findViewById(R.id.target_view);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Live");

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                visibility -> {
                    Animation showHeaderAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
                    Animation hideHeaderAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);

                    // A cleared FULLSCREEN flag means the system bars came back, for example after
                    // a swipe. The toolbar is shown and fullscreen is set up again 5000 ms later.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        mToolbar.setVisibility(View.VISIBLE);
                        mToolbar.startAnimation(hideHeaderAnimation);

                        switchToImmersiveMode(5000);
                    }
                });

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // An initial scale of 1 percent lets the overview-mode and wide-viewport settings zoom out
        // so the page fits the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        // Pages may load local files, but scripts in file URLs may not read other files or other
        // origins.
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setUserAgentString(getUserAgentString());
        // A null or empty URL falls back to fetching the event detail by mEventId; the page then
        // loads only once update() runs.
        if(mScreen != null && !mScreen.isEmpty()) {
            mWebView.loadUrl(mScreen);
        }else{
            ObservableTaskPlanningEvent taskPlanningEvent = new ObservableTaskPlanningEvent(getApplicationContext(), ObservableTaskPlanningEvent.EVENT_GET_DETAIL, mEventId, null);
            taskPlanningEvent.addObserver(this);
        }
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new MyChromeClient());
        ((AudioManager)getSystemService (Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                if (url.equals("https://bbb-a305.lms.example/") || (url.startsWith("https://bbb-") && url.endsWith(".lms.example/"))) {
                    onBackPressed();
                    return true;
                }

                // The platform domain and its subdomains load in this WebView (false). Other valid
                // URLs are passed to FileOpener. If that throws IOException, control falls through
                // to false and the WebView loads the URL itself.
                String host = Uri.parse(url).getHost();
                if (host != null && (host.equals("lms.example") || host.endsWith(".lms.example"))) {
                    return false;
                } else if (URLUtil.isValidUrl(url)) {
                    try {
                        FileOpener.openURL(LiveActivity.this, url);
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Hides the toolbar and the system bars to show the page in fullscreen mode
     */
    private void setWindowToFullScreen() {
        mToolbar.setVisibility(View.GONE);

        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Switch to immersive mode after the passed delay
     * @param delay delay
     */
    public void switchToImmersiveMode(int delay) {
        // Delays of 5000 ms from the visibility listener land here. Each call makes a new Handler
        // on the calling thread's looper, and only that Handler's queue is cleared after it runs.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            setWindowToFullScreen();
            handler.removeCallbacksAndMessages(null);
        }, delay);

    }

    /**
     * Builds the user agent around the installed WebView's versionName, read in one of three ways
     * by API level. From API 26 (O) it uses the public getter. On API 23 to 25 it uses reflection
     * on WebViewFactory.getLoadedPackageInfo. Below that, and on any failure, it uses the fallback
     * in version.
     */
    private String getUserAgentString() {
        String versionChrome;
        String version = "81.0.4044.117";

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageInfo pInfo = WebView.getCurrentWebViewPackage();
                if (pInfo != null) {
                    versionChrome = pInfo.versionName;
                } else {
                    versionChrome = version;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    @SuppressLint("PrivateApi") Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
                    Method method = null;
                    if (webViewFactoryClass != null) {
                        method = webViewFactoryClass.getMethod("getLoadedPackageInfo");
                    }
                    PackageInfo pInfo = null;
                    if (method != null) {
                        pInfo = (PackageInfo) method.invoke(null);
                    }
                    if (pInfo != null) {
                        versionChrome = pInfo.versionName;
                    } else {
                        versionChrome = version;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    versionChrome = version;
                }
            } else {
                versionChrome = version;
            }
        } catch (Exception e) {
            e.printStackTrace();
            versionChrome = version;

        }

        // The constructor accepts only dotted digits, so a versionName with a suffix such as
        // "83.0-beta" throws IllegalArgumentException, and the fallback version is kept.
        try {
            Version versionInfo = new Version(versionChrome);
            Version referenceVersionInfo = new Version(version);
            // The detected version is used only if it is numerically at least the fallback.
            // "83.0.4103.106" beats "81.0.4044.117" at the first part (83 > 81), but
            // "80.0.3987.99" loses and the fallback is kept.
            if (versionInfo.compareTo(referenceVersionInfo) >= 0) {
                version = versionChrome;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Combines a desktop Windows token with the Android release, model and build fingerprint;
        // the Version/ slot takes the os.version system property.
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64 ) (Linux; U; Android" + Build.VERSION.RELEASE + "; en-us; " + Build.MODEL + " Build/" + Build.FINGERPRINT + ") AppleWebKit/537.36 (KHTML, like Gecko) Version/" + System.getProperty("os.version") + " Mobile Chrome/" + version + " Safari/537.36";
    }

    @Override
    public void update(Observable o, Object arg) {
        // Results that start with the {"ERROR":" prefix are skipped and leave the WebView without
        // a page. Other results are read as LiveDetailed JSON for its replay URL.
        String result = ((ObservableTaskPlanningEvent) o).getmResult();

        if(!result.startsWith("{\"ERROR\":\"")) {
            Gson gson = new Gson();
            LiveDetailed mLiveDetailed = gson.fromJson(result, LiveDetailed.class);
            mWebView.loadUrl(mLiveDetailed.mReplayUrl);
        }
    }

    /**
     * Dotted numeric version string, compared part by part as integers.
     */
    private static class Version implements Comparable<Version> {

        private String version;

        public final String get() {
            return this.version;
        }

        public Version(String version) {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format! Version value -> " + version);
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            if (that == null)
                return 1;
            String[] thisParts = this.get().split("\\.");
            String[] thatParts = that.get().split("\\.");
            // Missing trailing parts count as 0, so "81.0" equals "81.0.0". Parts compare as
            // numbers, not text, so "81.0.10" is greater than "81.0.9".
            int length = Math.max(thisParts.length, thatParts.length);
            for (int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ?
                        Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ?
                        Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart)
                    return -1;
                if (thisPart > thatPart)
                    return 1;
            }
            return 0;
        }

        @Override
        public boolean equals(Object that) {
            if (this == that)
                return true;
            if (that == null)
                return false;
            if (this.getClass() != that.getClass())
                return false;
            // Equality follows compareTo, so "81.0" and "81.0.0" are equal.
            return this.compareTo((Version) that) == 0;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The custom view container is made visible on every start, whether or not a custom view
        // is showing.
        mTargetView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The hub call is made only while the inherited service binder is alive; otherwise the
        // timer call is skipped with no retry.
        if (mSignalRService != null && mSignalRService.isBinderAlive()) {
            mSignalRService.getService().getmHubLive().invoke("StartTimerLiveSession");
        }

        if (mEventId > 0) {
            ReportConnection.getInstance().onResumeLiveReplaySession(this, String.valueOf(mEventId));
        }
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume in reverse: the hub timer stops and the WebView pauses before the
        // session report and super.onPause().
        if (mSignalRService != null && mSignalRService.isBinderAlive()) {
            mSignalRService.getService().getmHubLive().invoke("StopTimerLiveSession");
        }
        mWebView.onPause();

        if (mEventId > 0) {
            ReportConnection.getInstance().onPauseLiveReplaySession();
        }

        super.onPause();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_LIVE_BBB);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class tears the activity down.
        mWebView.destroy();
        super.onDestroy();
    }

    /**
     * These connectivity and user-data callbacks take no action on this screen.
     */
    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    @Override
    public void userDataUpdated() {

    }

    /**
     * Shows and hides the full screen custom view requested by the web page
     */
    private class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Kept so onHideCustomView can tell the WebView that fullscreen has ended.
            mCustomViewCallback = callback;

            if (mTargetView != null) {
                // The page's fullscreen view (usually video) is added to mTargetView and brought
                // above the WebView.
                mTargetView.addView(view);
                mTargetView.setVisibility(View.VISIBLE);
                mTargetView.bringToFront();
            }
            mCustomView = view;
        }

        @Override
        public void onHideCustomView() {
            // Returns early when nothing is shown, so a repeated hide does nothing.
            if (mCustomView == null) return;

            mCustomView.setVisibility(View.GONE);
            if (mTargetView != null) {
                mTargetView.removeView(mCustomView);
                mTargetView.setVisibility(View.GONE);
            }

            // The field is cleared before the callback runs, so a hide request that comes back
            // during the callback exits at the null check.
            mCustomView = null;
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the error log after a row of asterisks, then to the
            // default handling.
            MyLogs.e("******************************************" + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
