/*
 * Feeds the push-message service RemoteMessage bundles and inspects what the Robolectric
 * notification manager then holds. It also checks that a new push token reaches the server's
 * device list. setUp logs in, clears the notification manager singleton, registers the content
 * provider and then creates the service, so each test starts with one fresh service. The bundle's
 * type key selects the outcome: a forum reply is shown under its notificationId, an untyped
 * message is not shown, and the blog message is read back under id 1. The token test makes a new
 * token, hands it to the instance-id service and polls the device list.
 */
package com.draledex.lib.notifications;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.DeviceInfos;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.ui.blog.BlogWebViewFragment;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Push messages: shown to the user, a tapped one opening its screen; a new push token: registered with the server. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        // A fresh process: the notification manager singleton belongs to this application.
        ReflectionHelpers.setStaticField(MyNotificationManager.class, "ourInstance", null);
        // Android creates the app's providers when its process starts.
        Robolectric.setupContentProvider(Provider.class, "com.draledex.schoolapp.data.Provider");
        // Created after the provider is registered, so whatever the service stores has a provider
        // to go to. Only onCreate runs here, with no start command.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void aForumPushIsShownAndTheNotificationsAreRefreshed() {
        Bundle data = new Bundle();
        data.putString("type", "FORUM_REPLY");
        data.putString("title", "Nouvelle réponse");
        data.putString("body", "Claire Moreau a répondu à votre question.");
        // The notificationId string is the id the notification is posted under, so
        // getNotification(77) finds it below.
        data.putString("notificationId", "77");
        data.putString("targetId", "42");
        service.onMessageReceived(new RemoteMessage(data));

        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(77);
        assertEquals("Nouvelle réponse", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Claire Moreau a répondu à votre question.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A forum reply is posted on the FORUM channel, and the next line checks that this channel
        // also exists on the manager.
        assertEquals("FORUM", shown.getChannelId());
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel("FORUM"));
        // Fully qualified because android.app.Notification is already imported. The app's stored
        // notification list fills asynchronously after the push, so it is polled for up to 20
        // seconds.
        idleUntil(() -> !com.draledex.lib.data.provider.Notification.Notifications.getAllNotifications(context).isEmpty(), 20000);
    }

    @Test
    public void aPushWithoutATypeIsLeftAside() {
        Bundle data = new Bundle();
        data.putString("title", "Info");
        data.putString("body", "Nouveau contenu");
        data.putString("notificationId", "80");
        // There is no type key here, and the assertion below expects nothing posted under id 80.
        service.onMessageReceived(new RemoteMessage(data));

        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(80));
    }

    @Test
    public void aLiveAboutToStartOffersToTakePart() throws Exception {
        Bundle data = new Bundle();
        data.putString("type", "EVENT_WILL_START");
        data.putString("title", "Live CEJM");
        data.putString("body", "Le live commence bientôt.");
        data.putString("notificationId", "78");
        data.putString("targetId", "7001");
        data.putString("click_action", "event_scheduled");
        service.onMessageReceived(new RemoteMessage(data));

        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(78);
        assertNotNull(context.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        // The first action is the accept button and the second is the decline button, in that
        // order.
        assertEquals("Je participe", shown.actions[0].title.toString());
        assertEquals("Je ne participe pas", shown.actions[1].title.toString());
        // The content intent and both action intents must still be live, so a tap on the
        // notification or on either button can fire.
        for (PendingIntent intent : new PendingIntent[]{shown.contentIntent, shown.actions[0].actionIntent, shown.actions[1].actionIntent}) {
            assertFalse(shadowOf(intent).isCanceled());
        }
    }

    @Test
    public void aTappedBlogPushOpensTheBlog() {
        Bundle data = new Bundle();
        data.putString("type", "BLOG");
        data.putString("title", "Nouvel article");
        data.putString("body", "Réussir son BTS en alternance");
        data.putString("notificationId", "79");
        service.onMessageReceived(new RemoteMessage(data));

        // The blog notification is read back under id 1, not under its notificationId of 79.
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        TestSupport.bindAppServices();
        // Builds the activity from the exact intent the notification would fire, so the check
        // covers what a tap opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof BlogWebViewFragment);
    }

    @Test
    public void aNewPushTokenRegistersTheDevice() throws Exception {
        // Deleting the instance id makes the token obtained next a new one, which the server has
        // not yet seen.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        // Delivers the token the way Firebase does, as an ACTION_NEW_TOKEN intent carrying
        // EXTRA_TOKEN, through a start command.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, newToken).create().startCommand(0, 1);
        String devices = context.getString(R.string.PREFIX_LMS_URL) + context.getString(R.string.LMS_REG_DEVICE);
        // Registration runs off the test thread, so the device list is fetched again and again
        // until it contains the new token.
        idleUntil(() -> new HttpRequestManager().sendGetRequest(context, devices, "").contains(token), 20000);
        String list = new HttpRequestManager().sendGetRequest(context, devices, "");
        // The same list must also carry this device's unique id, and the list itself is the
        // failure message.
        assertTrue(list, list.contains(DeviceInfos.getUniqueID(context)));
    }
}
