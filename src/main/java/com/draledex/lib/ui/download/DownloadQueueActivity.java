/*
 * Activity that hosts DownloadFragmentContainer in R.id.container and sets the downloads title.
 * The fragment is added only on a fresh start, because after recreation the fragment manager
 * restores it. On devices flagged as tablets the window is shrunk to a dialog-sized 70% by 65% of
 * the display before attaching. Its connection and user-data callbacks do nothing.
 */
package com.draledex.lib.ui.download;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class DownloadQueueActivity extends MyAbstractActivity {


    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    @Override
    public String getPageNameForAnalytics() {
        // The analytics screen name is read from a string resource rather than hard-coded.
        return getString(R.string.GA_SCREEN_DOWNLOAD_MANAGER);
    }

    @Override
    public void userDataUpdated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_download_queue);

        // A non-null state means the fragment manager restores the container fragment, so adding
        // another here would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DownloadFragmentContainer.newInstance())
                    .commit();
        }

        setTitle("Téléchargements");


    }

    @Override
    public void onAttachedToWindow() {
        // On tablets the activity is shown as a dialog-sized window
        if (this.getResources().getBoolean(R.bool.isTablet)){
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // Multiplying before dividing keeps integer precision; for example a 1600 by 2560
            // display gives 1600*70/100 = 1120 wide and 2560*65/100 = 1664 high.
            int dialogWindowWidth = width * 70 / 100;
            int dialogWindowHeight = height * 65 / 100;
            // set layout width and height
            getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
        }
        super.onAttachedToWindow();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown, but nothing is inflated into it, so it has no
        // items.
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

}
