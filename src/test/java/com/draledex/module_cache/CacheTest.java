/*
 * Checks that logging out through the navigation drawer finishes the main screen and removes the
 * attendance list that the home screen wrote to Paper's default book. The test logs in with
 * courses and binds the app's services by hand before building the activity. It waits for the
 * cached key to appear first, so the key is known to exist before the logout click.
 */
package com.draledex.module_cache;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import io.paperdb.Paper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the app caches for the user (Paper's default book) does not outlive the session. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void loggingOutWipesTheAttendanceTheHomeScreenCached() throws Exception {
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", true);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper for up to 20 s until the entry is written; without this wait, the
        // final assertFalse could pass just because nothing had been cached yet.
        idleUntil(() -> Paper.book().contains("ProjectAssiduity_List"), 20000);

        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        // Each group row is built through the adapter with no convertView, so it does not depend
        // on what the drawer has laid out. Only the row whose submenu text equals the disconnect
        // name gets clicked; every other row is skipped.
        for (int i = 0; i < menu.getGroupCount(); i++) {
            View row = menu.getGroupView(i, false, null, drawer);
            if (!MainActivity.MENU_NAME_DISCONNECT.equals(((TextView) row.findViewById(R.id.submenu)).getText().toString())) continue;
            // performItemClick takes a flat list position, which is derived here from the group's
            // packed position, together with the group's id from the adapter.
            drawer.performItemClick(row, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), menu.getGroupId(i));
        }

        assertTrue(main.isFinishing());
        assertFalse(Paper.book().contains("ProjectAssiduity_List"));
    }
}
