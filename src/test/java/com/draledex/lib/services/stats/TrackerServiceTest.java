/*
 * Checks the reminder alarm the tracker service sets when the app's binding goes away. Binding in
 * setUp stands for the app being in use, and onUnbind for leaving it. Leaving for six seconds sets
 * an alarm, while coming back after three sets none. The level stored in preferences moves the
 * delay from seven days for the first reminder to fifteen days for the next, and a fired reminder
 * posts the "we miss you" notification.
 */
package com.draledex.lib.services.stats;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.draledex.lib.notifications.MyNotificationManager;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The app's sleep tracker: the "we miss you" reminder set when the app is left. */
@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent(context, TrackerService.class);
    private final AlarmManager alarms = context.getSystemService(AlarmManager.class);
    private TrackerService tracker;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        // A fresh process: the notification manager singleton belongs to this application.
        ReflectionHelpers.setStaticField(MyNotificationManager.class, "ourInstance", null);
        // Only onCreate runs here, and the onBind call below stands for the app being in the
        // foreground before each test.
        tracker = Robolectric.buildService(TrackerService.class).create().get();
        tracker.onBind(intent);
    }

    private ShadowAlarmManager.ScheduledAlarm leaveTheApp() {
        tracker.onUnbind(intent);
        // Moves the main looper's clock six seconds ahead, past the wait that the rebind test
        // shows is not reached at three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // set on the tracker's own thread: the alarm first, then the level of the next one
        idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null
                && PreferenceManager.getDefaultSharedPreferences(context).getInt("alarm_repeat_level", 0) > 0, 10000);
        // Returned only once both the alarm and a level above zero are seen, so callers get the
        // finished state.
        return shadowOf(alarms).peekNextScheduledAlarm();
    }

    private static long days(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Rounds the time until the trigger to whole days. For example, 604,800,000 ms from now
        // gives 7.
        return Math.round((alarm.getTriggerAtMs() - SystemClock.elapsedRealtime()) / (double) AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void leavingTheAppSetsTheReminderAWeekAway() {
        ShadowAlarmManager.ScheduledAlarm alarm = leaveTheApp();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(7, days(alarm));
        // After the first reminder is set, the stored level is 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("alarm_repeat_level", 0));
    }

    @Test
    public void comingBackWithinFiveSecondsSetsNoReminder() {
        tracker.onUnbind(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The app is rebound at three seconds, before the alarm would be set.
        tracker.onRebind(intent);
        // Ten more seconds is well past the six that were enough above, so any pending alarm would
        // be set by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void theReminderShowsAndTheNextOneIsFurtherAway() throws Exception {
        // Fires the alarm's PendingIntent as the system would, then runs the main looper so the
        // reminder is handled.
        leaveTheApp().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals(context.getString(R.string.vous_nous_manquez), shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms).peekNextScheduledAlarm();
        // After one reminder has fired, the next one is set fifteen days away.
        assertEquals(15, days(next));
    }
}
