/*
 * Opens a window that fills the screen and hosts NewConversationFragment, to which it passes the
 * ProfileId int extra as a string. The theme is chosen from the device_orientation resource before
 * the base onCreate runs. The keyboard starts hidden, a touch outside the window finishes the
 * activity, and the toolbar's up button closes it.
 */
package com.draledex.lib.ui.messagerie;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class NewConversationActivity extends MyAbstractActivity {

    /**
     * Intent extra read as an int; a missing extra becomes -1, so the fragment gets the string
     * "-1".
     */
    public final static String PROFILE_ID = "ProfileId";
    public final static String ID_CONVERSATION = "id_conv";

    @Override
    public void notConnected() {
    }

    @Override
    public void isConnected() {
    }

    @Override
    public void userDataUpdated() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setTheme must come before super.onCreate and setContentView, or the theme does not apply
        // to the inflated views.
        if ("portrait".equals(getResources().getString(R.string.device_orientation))) {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagerie_new_conversation_activity);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Forces the window to match its parent in both directions, even when the theme gives it a
        // smaller size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setFinishOnTouchOutside(true);

        String profileId = String.valueOf(getIntent().getIntExtra(PROFILE_ID, -1));


        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so a second copy is not stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerNewConversation, NewConversationFragment.newInstance(profileId), "NewConversationFragment")
                    .commit();
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu is shown but has no items.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow finishes the activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }

}
