/*
 * Opens the blog from the drawer and exercises the WebViewClient the fragment installs. A URL
 * under the blog's home address returns false from shouldOverrideUrlLoading and loads in the
 * WebView, while an outside URL returns true and starts an ACTION_VIEW intent for the browser. The
 * back key first walks the WebView's history and leaves the fragment only when no page is left.
 */
package com.draledex.lib.ui.blog;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draledex.lib.ui.home.ChartFragment;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The blog, from the drawer: its own pages stay in the app, other links go to the browser, back walks the pages. */
@RunWith(RobolectricTestRunner.class)
public class BlogWebViewFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void blogPagesStayInTheAppOtherLinksOpenTheBrowserAndBackWalksThePages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String home = app.getString(R.string.full_url_blog_comnicia);
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        MainScreen.click(main, MainActivity.MENU_NAME_BLOG);
        // The fragment swap goes through the fragment manager, so the test waits up to 5 seconds
        // for the container to hold the blog fragment.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof BlogWebViewFragment, 5000);
        WebView page = main.findViewById(R.id.webViewSection);
        assertEquals(home, shadowOf(page).getLastLoadedUrl());

        WebViewClient client = shadowOf(page).getWebViewClient();
        String article = home + "rentree/";
        assertFalse(client.shouldOverrideUrlLoading(page, article));
        // Loading the article explicitly gives the WebView a second history entry for the back key
        // to pop.
        page.loadUrl(article);
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.service-public.fr/"));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.service-public.fr/", browser.getDataString());

        // The first back returns the WebView to the home page and keeps the blog fragment; the
        // second has no page to go back to and leads to the chart fragment.
        main.onBackPressed();
        assertEquals(home, shadowOf(page).getLastLoadedUrl());
        assertTrue(main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof BlogWebViewFragment);
        main.onBackPressed();
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof ChartFragment, 5000);
    }
}
