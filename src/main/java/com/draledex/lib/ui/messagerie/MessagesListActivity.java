/*
 * Hosts one MessagesListFragment under a toolbar with up navigation. The fragment is built from
 * the intent extras "url", "id", "subject" and "user_list". On a screen that is not small and is
 * in landscape, onCreate calls finish() but does not return, so the layout and fragment are still
 * set up. The fragment is added only on first creation, because the fragment manager restores it
 * after recreation.
 */
package com.draledex.lib.ui.messagerie;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class MessagesListActivity extends MyAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!mIsSmallScreen && Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            finish();
        }
        setContentView(R.layout.messagerie_messages_list_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.messages_list_action_bar_title));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerMessage, MessagesListFragment.newInstance(getIntent().getStringExtra("url"), getIntent().getStringExtra("id"), getIntent().getStringExtra("subject"), getIntent().getStringExtra("user_list")), "MessagesListFragment")
                    .commit();
        }
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {
    }

    @Override
    public void userDataUpdated() {
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }
}
