/*
 * Runs the home screen against the stub server for a signed-in learner and checks the attendance
 * card's list. Collapsed it shows three rows, after the expander four, and after a tap on a
 * project a fifth row that holds that project's details. A second run with no active network
 * checks that the rows come from what the earlier fetch stored. Each test builds its own
 * MainActivity through home() and waits in rows() until the card's list has children.
 */
package com.draledex.lib.ui.assiduityTracking.presentation;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The attendance widget of the home screen, for a learner of planning.json with four training projects. */
@RunWith(RobolectricTestRunner.class)
public class AssiduityTrackingFragmentTest {

    /**
     * Starts the stub server once for the whole class, before any test signs in or opens the home
     * screen.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits up to 15 seconds, since the card fills asynchronously, until it is visible and its
     * RecyclerView holds at least one child, then returns that list.
     */
    private static RecyclerView rows(MainActivity main) {
        View card = main.findViewById(R.id.assiduity_cardview);
        idleUntil(() -> card.getVisibility() == View.VISIBLE && card.findViewById(R.id.recyclerview) != null
                && ((RecyclerView) card.findViewById(R.id.recyclerview)).getChildCount() > 0, 15000);
        return card.findViewById(R.id.recyclerview);
    }

    /**
     * Measures and lays out the list at 1000 px wide and at most 4000 px tall, so the adapter's
     * rows are bound as child views that can be clicked or searched.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void widgetShowsThreeProjectsThenAllOnSeeMoreAndDetailsOnTap() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", true);
        TestSupport.bindAppServices();
        MainActivity main = home();
        RecyclerView list = rows(main);
        TextView expander = main.findViewById(R.id.colapse_expand_textview);
        // Collapsed, the adapter exposes only three items and the expander offers to show more.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Voir plus", expander.getText().toString());

        expander.performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Voir moins", expander.getText().toString());

        // Layout is needed before getChildAt(0) has a row to click; the tap inserts a details row,
        // so the count goes from 4 to 5, and a second layout binds it so findViewById can reach
        // its text.
        layout(list);
        list.getChildAt(0).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 5, 5000);
        layout(list);
        assertEquals("OPCO Commerce", ((TextView) list.findViewById(R.id.financerDetailsTextView)).getText().toString());
    }

    @Test
    public void offlineTheWidgetShowsTheProjectsCachedByTheLastFetch() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", true);
        TestSupport.bindAppServices();
        rows(home());

        // Clearing the active network info makes the next MainActivity see the device as offline,
        // so its three rows must come from what the first fetch stored.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = home();
        RecyclerView list = rows(offline);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Voir plus", ((TextView) offline.findViewById(R.id.colapse_expand_textview)).getText().toString());
    }
}
