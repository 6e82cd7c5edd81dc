/*
 * Hosts NotificationCenterFragment, created with false, in the container_mctivity_module view, and
 * closes when the up button is pressed. The analytics page name is the fragment's TITLE, and the
 * connection callbacks do nothing.
 */
package com.draledex.lib.ui.notification;

import android.os.Bundle;
import android.view.MenuItem;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

/**
 * Phone host of the notification center, shown full screen in container_mctivity_module.
 */
public class NotificationActivity extends MyAbstractActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_activity);
        // The up arrow is turned on only when an action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // After a recreation the FragmentManager brings the fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_mctivity_module, NotificationCenterFragment.newInstance(false))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up finishes the activity instead of navigating to a parent screen; any other item goes
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageNameForAnalytics() {
        return NotificationCenterFragment.TITLE;
    }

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
