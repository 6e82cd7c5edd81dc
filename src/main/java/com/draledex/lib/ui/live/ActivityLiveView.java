/*
 * Shows a FragmentLiveView under a toolbar titled "Live", passing it the live type from the
 * launching intent, and passes live-online signals from the SignalR listener on to that fragment.
 */
package com.draledex.lib.ui.live;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class ActivityLiveView extends MyAbstractActivity implements MyAbstractActivity.SignalRLiveListener  {
    /*
     * Les arg pour passer le type à afficher
     */
    public static final String ARG_TYPE_LIVE    = "arg_type_live";

    /**
     * Set only in onCreate; liveIsOnline relies on it being non-null.
     */
    FragmentLiveView mFragragmentLivView        = null;

    /**
     * @see Activity#onCreate(Bundle)
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_container, null);
        setContentView(rootView);

        setSupportActionBar((Toolbar)rootView.findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Live");

        // Without the extra, type 4 is used, which FragmentLivesType defines as ALL_LIVES.
        mFragragmentLivView = FragmentLiveView.newInstance(getIntent().getIntExtra(ARG_TYPE_LIVE, 4 ));

        // Runs on every onCreate, so after the activity is recreated a new fragment takes the
        // container's place.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_mctivity_module, mFragragmentLivView).commit();
    }

    @Override
    protected String getPageNameForAnalytics() {
        return "Lives";
    }

    @Override
    protected void userDataUpdated() {}

    @Override
    protected void isConnected() {}

    @Override
    protected void notConnected() {

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above closes this activity rather than opening a parent.
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void liveIsOnline(final int id) {
        // The id is passed on unchanged.
        mFragragmentLivView.liveIsOnline(id);
    }

}
