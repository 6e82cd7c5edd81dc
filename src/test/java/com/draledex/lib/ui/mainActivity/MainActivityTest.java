/*
 * Robolectric tests of MainActivity against a stub server started once for the class. They cover
 * which drawer entries a trainer gets, what logging out clears, how a notification tap carried in
 * the launch intent is handled, and when the update prompt shows. Most tests log in and open the
 * screen through MainScreen. count() reads local content-provider tables, and readDate() reads a
 * notification's read date back from the server.
 */
package com.draledex.lib.ui.mainActivity;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.ui.SplashVideoActivity;
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment;
import com.draledex.lib.ui.planning.PlanningEventDetailActivity;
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

import java.util.List;

/** The main screen: the drawer each user gets, logging out, a tapped notification and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once before any test, so every test of the class shares one running stub server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void trainerWithoutTeamsGetsTheTrainersForumButNoTeams() throws Exception {
        MainActivity main = MainScreen.open("julien.fabre@ecole.test", "Julien2024!");
        List<String> entries = MainScreen.drawerEntries(main);
        // entries.toString() is the failure message, listing every drawer label.
        assertTrue(entries.toString(), entries.contains(MainActivity.MENU_NAME_FORUM_FORMATEUR));
        assertFalse(entries.toString(), entries.contains(MainActivity.MENU_NAME_MYTEAMS));

        MainScreen.click(main, MainActivity.MENU_NAME_FORUM_FORMATEUR);
        // The forum fragment only reaches the container asynchronously, so it is polled for.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof ForumPostsListFragment, 5000);
    }

    @Test
    public void logoutWipesTheSessionAndTheStoredDataThenShowsTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logs in directly with true as the third argument, where MainScreen.open passes false.
        TestSupport.logIn("nina.roussel@ecole.test", "Nina2024!", true);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked first, so the zero counts after logout show a wipe rather than a table that was
        // never filled.
        assertTrue(count(Parcours.ParcoursM.CONTENT_URI) > 0);

        MainScreen.click(main, MainActivity.MENU_NAME_DISCONNECT);

        // Read with no wait: the splash start and finish happen within the drawer click.
        assertEquals(SplashVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("user_lms_data_v2"));
        assertFalse(UserLMS.getInstance(app).isConnected());
        assertEquals(0, count(Parcours.ParcoursM.CONTENT_URI));
        assertEquals(0, count(Notification.Notifications.CONTENT_URI));
    }

    /** A tray notification not yet stored locally: the event opens, and the server learns it was read. */
    @Test
    public void tappedEventNotificationOpensTheEventAndIsMarkedRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.logIn("theo.garnier@ecole.test", "Theo2024!", false);
        TestSupport.bindAppServices();
        // The extras mimic a tapped notification: type, target event id and notification id, all
        // as strings.
        Intent tap = new Intent(app, MainActivity.class)
                .putExtra("type", "EVENT_CREATED").putExtra("targetId", "7001").putExtra("notificationId", "1201");
        Robolectric.buildActivity(MainActivity.class, tap).setup();

        // The event screen starts during setup, and the string targetId 7001 arrives as the int
        // extra planning_event_id.
        Intent event = shadowOf(app).getNextStartedActivity();
        assertEquals(PlanningEventDetailActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(7001, event.getIntExtra("planning_event_id", 0));
        // Marking as read is asynchronous, so the server's list is polled until notification 1201
        // has a non-null readDate.
        idleUntil(() -> readDate(1201) != null, 15000);
    }

    /** The store has the installed version and asks to notify: a device still on an older build is prompted. */
    @Test
    public void olderInstalledBuildIsPromptedToUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A version code of 0 makes whatever version the store reports the newer one.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.setLongVersionCode(0);

        MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        // The prompt appears only after background work, so the latest dialog is polled until it
        // is a showing AlertDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 15000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Une nouvelle version de l'application est disponible.", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(app.getString(R.string.playstore_url_app)), store.getData());
    }

    /**
     * Row count of a content-provider table; try-with-resources closes the cursor on every path.
     */
    private static int count(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Returns the matching notification's readDate, or null when the field is absent or JSON null;
     * an id missing from the list throws an AssertionError.
     */
    private static String readDate(int notificationId) {
        for (JsonElement e : MainScreen.get(RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_NOTIFICATION)).getAsJsonArray()) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("notificationId").getAsInt() == notificationId) return n.has("readDate") && !n.get("readDate").isJsonNull() ? n.get("readDate").getAsString() : null;
        }
        throw new AssertionError("notification " + notificationId + " not found");
    }
}
