/*
 * Robolectric tests of LiveActivity's web view, each run after logging in and binding the app
 * services. Started with url_to_load, it loads that meeting address at once and sets a Chrome user
 * agent. Started with live_id, it loads that live's replay after the server answers. A navigation
 * away from the meeting is intercepted and closes the screen.
 */
package com.draledex.lib.ui.live;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.draledex.lib.ui.courseopener.Readers;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The live session's page: a meeting joined from the lives list, or a live's replay. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Before
    public void logIn() throws Exception {
        Readers.logIn();
        TestSupport.bindAppServices();
    }

    @Test
    public void theMeetingLoadsAsADesktopChromeAndLeavingItClosesTheScreen() {
        Intent join = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("url_to_load", "http://127.0.0.1:8642/meeting/7201?userId=105");
        // setup() runs the activity through create, start and resume, so the page has already been
        // asked to load when it returns.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, join).setup().get();
        WebView page = live.findViewById(R.id.webViewSection);
        assertEquals("http://127.0.0.1:8642/meeting/7201?userId=105", shadowOf(page).getLastLoadedUrl());
        // The agent string is passed as the failure message, so a failing run shows the actual
        // value.
        assertTrue(page.getSettings().getUserAgentString(), page.getSettings().getUserAgentString().contains(" Mobile Chrome/"));

        // The client returns true for a navigation to another host, and the activity is finishing
        // right after that call.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://bbb-a305.lms.example/"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void aBetaWebViewStillJoinsTheMeeting() {
        PackageInfo beta = new PackageInfo();
        beta.packageName = "com.google.android.webview";
        beta.versionName = "83.0.4103.106-beta";
        // Reports the installed WebView as a 83 beta build; the assertion below expects the agent
        // to carry Chrome 81.0.4044.117, not the package's own version.
        ShadowWebView.setCurrentWebViewPackage(beta);
        Intent join = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("url_to_load", "http://127.0.0.1:8642/meeting/7201?userId=105");
        WebView page = Robolectric.buildActivity(LiveActivity.class, join).setup().get().findViewById(R.id.webViewSection);
        assertEquals("http://127.0.0.1:8642/meeting/7201?userId=105", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getUserAgentString(), page.getSettings().getUserAgentString().contains(" Chrome/81.0.4044.117"));
    }

    @Test
    public void aReplayLoadsTheLivesRecording() {
        Intent replay = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("live_id", 7004);
        WebView page = Robolectric.buildActivity(LiveActivity.class, replay).setup().get().findViewById(R.id.webViewSection);

        // The replay address only comes after the server answers, so the last loaded URL is polled
        // until it is set.
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null, 10000);
        assertEquals("http://127.0.0.1:8642/replay/7004", shadowOf(page).getLastLoadedUrl());
    }
}
