/*
 * A single-screen activity that hosts a BlogWebViewFragment in blog_container. The fragment is
 * given the URL from the launching intent. Back is passed to the fragment first. The up arrow
 * closes the activity at once.
 */
package com.draledex.lib.ui.blog;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

/**
 * One blog article, opened from the home screen: the blog page of extra "url_to_load" in a
 * BlogWebViewFragment. Back walks the pages opened inside, then closes.
 */
public class BlogWebViewActivity extends MyAbstractActivity {

    /**
     * Key of the intent extra holding the URL of the blog page to open.
     */
    public static final String EXTRA_URL_TO_LOAD = "url_to_load";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blog_webview_activity);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation: after a recreation the fragment manager restores the fragment
        // itself, and replacing it again would reload the page.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.blog_container, BlogWebViewFragment.newInstance(getIntent().getStringExtra(EXTRA_URL_TO_LOAD)))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.blog_container);
        // The default back (which closes the activity) runs only when the container holds no blog
        // fragment or its allowToGohome() returns true.
        if (!(fragment instanceof BlogWebViewFragment) || ((BlogWebViewFragment) fragment).allowToGohome()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow skips the page history and closes the activity directly.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_BLOG);
    }

    /**
     * Connection changes and user-data updates trigger nothing on this screen.
     */
    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }

    @Override
    protected void userDataUpdated() {
    }
}
