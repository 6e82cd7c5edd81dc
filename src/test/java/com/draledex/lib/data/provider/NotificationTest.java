/*
 * Drives the read sync of notifications. The helper runs a full GET_NOTIFICATIONS sync and reads
 * one notification by id. Marking it read with setReaded must lead a later sync to show a
 * non-empty read date; with the token overwritten, the read instead stays pending as JSON under
 * key_readed_notifications_ids in the default preferences.
 */
package com.draledex.lib.data.provider;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.UserLMS;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The notification store: reading one, and its sync with the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Fixed read timestamp passed to setReaded, so both tests send the same value.
     */
    private static final String NOW = "2030-01-02T10:00:00.000";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every call syncs first, so the returned notification reflects the server, not only the local
     * store.
     */
    private Notification fetch(String id) {
        AtomicBoolean done = new AtomicBoolean();
        new ObservableTask(context, ObservableTask.GET_NOTIFICATIONS, null, null).addObserver((o, arg) -> done.set(true));
        idleUntil(done::get, 20000);
        return Notification.Notifications.getNotificationFromId(context, id);
    }

    @Test
    public void aNotificationReadHereIsReadOnTheServer() throws Exception {
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", false);
        Notification notification = fetch("5");

        Notification.Notifications.setReaded(context, notification, NOW);
        // The read is sent in the background, so the check is repeated up to 20 times with 100 ms
        // pauses, each time after a fresh sync.
        for (int i = 0; i < 20 && fetch("5").mReadDate.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(fetch("5").mReadDate.isEmpty());
    }

    @Test
    public void aReadTheServerRefusedStaysPendingForTheNextSync() throws Exception {
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", false);
        Notification notification = fetch("5");
        UserLMS.getInstance(context).mToken = "expired";
        Notification.Notifications.setReaded(context, notification, NOW);
        // The wait ends once anything is pending; the assertion then requires the id to appear as
        // a JSON NotificationId field.
        idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(context).getString("key_readed_notifications_ids", "").isEmpty(), 20000);
        String pending = PreferenceManager.getDefaultSharedPreferences(context).getString("key_readed_notifications_ids", "");
        assertTrue(pending, pending.contains("\"NotificationId\":5"));
    }
}
