/*
 * Starts a stub server once, then each test logs in as its own user and taps the bell in the main
 * screen's toolbar. `openCenter` skips other started screens until it finds the notification
 * center, builds it, and waits for two rows and an unread count of 2. One test taps a row, checks
 * the started intent and the server's read date, then marks all as read. The other confirms delete
 * all and checks that the list and the server are both empty.
 */
package com.draledex.lib.ui.notification;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The notification center, opened from the main screen's bell: its rows, a tap, "all read" and "delete all". */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * The precondition is that the user has exactly two unread notifications on the stub server;
     * otherwise the waits below time out.
     */
    private static RecyclerView openCenter(String email, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainScreen.open(email, password);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's menu is filled after setup, so the bell item may not exist yet.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.action_open_center_notifications) != null, 5000);
        // The bell is clicked through its action view, which is the view that shows the count.
        toolbar.getMenu().findItem(R.id.action_open_center_notifications).getActionView().performClick();
        Intent center;
        // The loop drains the started-activity queue. It stops at the first intent for the
        // notification screen, or at null once the queue is empty.
        while ((center = shadowOf(app).getNextStartedActivity()) != null && !NotificationActivity.class.getName().equals(center.getComponent().getClassName())) {
            // other screens the main screen started on its way
        }
        assertNotNull("the bell opens the notification center", center);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, center).setup().get();
        RecyclerView rows = activity.findViewById(R.id.notification_center_fragment_recyclerview);
        // Requiring 2 laid-out children as well as 2 items makes sure `getChildAt(0)` has a view
        // in the test.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2, 15000);
        idleUntil(() -> "2".equals(unread(activity)), 5000);
        return rows;
    }

    @Test
    public void aTappedRowOpensItsTargetAndAllReadReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView rows = openCenter("camille.leroy@ecole.test", "Camille2024!");
        assertEquals("Nouvelle réponse sur le forum", ((TextView) rows.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());

        // Tapping the first row must start the main screen with the row's type, target id and
        // notification id as extras.
        rows.getChildAt(0).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("FORUM_POST", tap.getStringExtra("type"));
        assertEquals("1001", tap.getStringExtra("targetId"));
        assertEquals("1101", tap.getStringExtra("notificationId"));
        // The server must record a read date for notification 1101 within 15000 ms.
        idleUntil(() -> readDate(1101) != null, 15000);
        // the app's own request for 1101 has ended once it has reset the pending ids
        idleUntil(() -> "".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("key_readed_notifications_ids", null)), 15000);

        // The buttons sit outside the list, so they are found from its root view.
        rows.getRootView().findViewById(R.id.btn_center_notification_mark_all_readed).performClick();
        // After "all read", the other notification, 1102, must have a read date too.
        idleUntil(() -> readDate(1102) != null, 15000);
        // The list's context is the notification screen, whose bell count must drop to "0".
        idleUntil(() -> "0".equals(unread((NotificationActivity) rows.getContext())), 5000);
    }

    @Test
    public void deleteAllAfterConfirmationEmptiesTheListOnTheServer() throws Exception {
        RecyclerView rows = openCenter("manon.faure@ecole.test", "Manon2024!");
        rows.getRootView().findViewById(R.id.btn_center_notification_delete_all).performClick();
        // The latest dialog is the delete confirmation, and only its positive button deletes.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted UI work, so the adapter is checked after it has
        // emptied.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, rows.getAdapter().getItemCount());
        // The server's list must also become empty, which is waited for up to 15000 ms.
        idleUntil(() -> notifications().size() == 0, 15000);
    }

    /** The count on the bell of the screen's action bar. */
    private static String unread(NotificationActivity activity) {
        // The bell is read from the options menu held by the shadow of the screen.
        MenuItem bell = shadowOf(activity).getOptionsMenu().findItem(R.id.action_open_center_notifications);
        return ((TextView) bell.getActionView().findViewById(R.id.tv_nb_notif)).getText().toString();
    }

    private static JsonArray notifications() {
        // Fetches the user's notifications from the server as a JSON array.
        return MainScreen.get(RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_NOTIFICATION)).getAsJsonArray();
    }

    private static String readDate(int notificationId) {
        for (JsonElement e : notifications()) {
            JsonObject n = e.getAsJsonObject();
            // A missing or JSON-null "readDate" counts as unread and gives null.
            if (n.get("notificationId").getAsInt() == notificationId) return n.has("readDate") && !n.get("readDate").isJsonNull() ? n.get("readDate").getAsString() : null;
        }
        // An id that is not in the list throws instead of returning null, so it cannot pass as
        // unread.
        throw new AssertionError("notification " + notificationId + " not found");
    }
}
