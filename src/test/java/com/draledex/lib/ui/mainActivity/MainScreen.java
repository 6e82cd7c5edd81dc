/*
 * Helpers shared by the main-screen tests. open logs in, binds the app services and builds a
 * resumed MainActivity. drawerEntries and click read and tap the drawer's groups by the text in
 * their submenu view, building each group row through the adapter. get sends a GET under
 * PREFIX_LMS_URL and parses the answer.
 */
package com.draledex.lib.ui.mainActivity;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.draledex.lib.comm.HttpRequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The shell tests' way in: a logged-in user's main screen, its drawer, and the server's answer to a later GET. */
public final class MainScreen {

    private MainScreen() {
    }

    public static MainActivity open(String email, String password) throws Exception {
        TestSupport.logIn(email, password, false);
        TestSupport.bindAppServices();
        // Returns once the activity is resumed; content it loads later is the caller's to wait
        // for.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static List<String> drawerEntries(MainActivity main) {
        ExpandableListView list = main.findViewById(R.id.navigationmenu);
        List<String> labels = new ArrayList<>();
        // There is no wait here, so the adapter must already be set and filled when this is
        // called.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) labels.add(label(list, i));
        return labels;
    }

    /** Taps the drawer entry as the user would: the list's item click on that group's row. */
    public static void click(MainActivity main, String entry) {
        ExpandableListView list = main.findViewById(R.id.navigationmenu);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // Labels are matched exactly, and only the first matching group is clicked.
            if (!entry.equals(label(list, i))) continue;
            View row = adapter.getGroupView(i, false, null, list);
            // Passes the group's flat position and adapter id, as a real tap on that row would.
            list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), adapter.getGroupId(i));
            return;
        }
        // Reached only when no group has that label.
        throw new AssertionError("no drawer entry " + entry);
    }

    private static String label(ExpandableListView list, int group) {
        View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) row.findViewById(R.id.submenu)).getText().toString();
    }

    /** GET of an LMS_* endpoint with the logged-in user's token. */
    public static JsonElement get(String endpoint) {
        Context app = RuntimeEnvironment.getApplication();
        // Returns the parsed element unconverted, so the caller chooses array or object.
        return JsonParser.parseString(new HttpRequestManager().sendGetRequest(app, app.getString(R.string.PREFIX_LMS_URL) + endpoint, ""));
    }
}
