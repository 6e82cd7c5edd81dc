/*
 * Runs ObservableTask with GET_NOTIFICATIONS and checks both outcomes: online, the notifications
 * and their senders are stored in the local notification and user stores; offline, the task ends
 * with NONE_CONNECTION_FOUND as its result and stores nothing. The helper waits for the first
 * observer notification and checks that it carries the action code.
 */
package com.draledex.lib.comm.ObservableTask;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.User;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A request task: its request, what it stores of the answer, and its observers. */
@RunWith(RobolectricTestRunner.class)
public class ObservableTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * No start call is made: the helper relies on construction alone leading to an observer
     * notification, waits up to 20000 ms for it, and requires its argument to be the action code.
     */
    private ObservableTask run(int action) {
        List<Object> arguments = new ArrayList<>();
        ObservableTask task = new ObservableTask(context, action, null, null);
        // Arguments are collected in a list so the first notification's argument can be asserted
        // after the wait.
        task.addObserver((o, arg) -> arguments.add(arg));
        idleUntil(() -> !arguments.isEmpty(), 20000);
        assertEquals(action, arguments.get(0));
        return task;
    }

    @Test
    public void theNotificationsAreStoredWithTheirSenders() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        run(ObservableTask.GET_NOTIFICATIONS);
        Notification notification = Notification.Notifications.getNotificationFromId(context, "4");
        assertEquals("Nouvelle classe virtuelle", notification.mTitle);
        assertEquals("EVENT_CREATED", notification.mType);
        // Looking the sender up in the user store by the notification's sender id shows the sync
        // stored the sender as well.
        assertEquals("Claire Moreau", User.Users.getUserFromId(context, notification.mSenderId).mPseudo);
    }

    @Test
    public void offlineNoRequestIsSentAndTheObserversAreTold() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // No active network puts the task on its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ObservableTask task = run(ObservableTask.GET_NOTIFICATIONS);
        assertEquals(HttpRequestManager.NONE_CONNECTION_FOUND, task.getmResult());
        // The store is expected empty, so nothing may have been written into it earlier in this
        // test.
        assertTrue(Notification.Notifications.getAllNotifications(context).isEmpty());
    }
}
