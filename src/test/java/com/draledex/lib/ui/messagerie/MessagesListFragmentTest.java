/*
 * Drives the messaging screens end to end under Robolectric, with TestSupport's stub server
 * started once for the class. The private `thread` helper logs in, opens the messaging section
 * from the drawer, waits for a notification sync, taps a conversation row and builds the thread
 * activity from the intent that tap recorded. Tests then find rows in the thread's RecyclerView
 * and post replies through the reply box. They check the screen and also the server, calling the
 * API with a second account's token to read or send messages. Each posted text gets a
 * System.nanoTime suffix so a row lookup matches only the message this test sent.
 */
package com.draledex.lib.ui.messagerie;

import static com.draledex.lib.ui.wall.SocialScreens.call;
import static com.studilib.TestSupport.row;
import static com.draledex.lib.ui.wall.SocialScreens.text;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.wall.SocialScreens;
import com.studilib.R;
import com.studilib.TestSupport;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A conversation's thread, opened from the conversation list: its messages, a reply, the other side's answer. */
@RunWith(RobolectricTestRunner.class)
public class MessagesListFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** The user's thread, as a tap in the conversation list opens it. */
    private static MessagesListActivity thread(String email, String password, String subject) throws Exception {
        // Opening from the drawer leaves the main activity showing the conversation list, which is
        // needed before a row can be tapped.
        MainActivity main = SocialScreens.openFromDrawer(email, password, "Messagerie");
        // the login's notification sync, whose clearing turns the provider's foreign keys on
        AtomicBoolean synced = new AtomicBoolean();
        new ObservableTask(main, ObservableTask.GET_NOTIFICATIONS, null, null).addObserver((o, arg) -> synced.set(true));
        // Polls until the observer above has fired, with a limit of 10000, so the thread opens
        // only once the sync has finished.
        idleUntil(synced::get, 10000);
        // Clicking the row only records a started intent in Robolectric; no activity is created by
        // it.
        row(ConversationsListFragmentTest.conversations(main, subject), subject).performClick();
        // The recorded intent is taken from the main activity's shadow and built by hand through
        // create, start and resume, so the thread screen receives exactly the extras the tap put
        // in.
        return Robolectric.buildActivity(MessagesListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Hugo's thread with Claire. */
    private static MessagesListActivity thread() throws Exception {
        // Every thread-based test except the attachment one goes through this account and subject;
        // that subject is also the title asserted later.
        return thread("hugo.bernard@ecole.test", "Hugo2024!", "Projet vitrine : planning");
    }

    /**
     * Typing and tapping send is the whole user path for a reply; the tests then wait on the list
     * rather than on the send itself.
     */
    private static void reply(MessagesListActivity thread, String text) {
        ((EditText) thread.findViewById(R.id.response_msg)).setText(text);
        thread.findViewById(R.id.sendMyCom).performClick();
    }

    @Test
    public void threadShowsTheMessagesTakesAReplyAndTheAnswerArrivesLive() throws Exception {
        // Messages load asynchronously, so the first assertion waits for the newest known message
        // row before any other row is read.
        MessagesListActivity thread = thread();
        RecyclerView messages = thread.findViewById(R.id.recycler_view_message);
        idleUntil(() -> row(messages, "Parfait, point d'étape jeudi.") != null, 10000);
        assertEquals("Projet vitrine : planning", text(thread.getWindow().getDecorView(), R.id.title));
        // The sender's name comes from the row holding a message fragment; the signed-in user's
        // own messages are labelled with the fixed text asserted next.
        assertEquals("Claire Moreau", text(row(messages, "catalogue ?"), R.id.tv_userName));
        assertEquals("Moi", text(row(messages, "je m'en occupe"), R.id.tv_userName));
        // Tapping the left-hand photo of the other side's message must open that sender's profile
        // with both the user id as a string and the serialized User.
        row(messages, "catalogue ?").findViewById(R.id.im_fragment_message_item_photo_left).performClick();
        Intent profile = shadowOf(thread).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("201", profile.getStringExtra(ProfileActivity.ARG_USER_ID));
        assertEquals("Claire Moreau", ((User) profile.getSerializableExtra(ProfileActivity.ARG_USER)).mPseudo);

        // The timestamp suffix keeps this text unique, so the wait below cannot be satisfied by a
        // row left from an earlier send.
        String answer = "Le catalogue est prêt " + System.nanoTime();
        reply(thread, answer);
        idleUntil(() -> row(messages, answer) != null, 10000);
        String again = "Et la maquette aussi " + System.nanoTime();
        // A second reply checks that sends keep appending rather than replacing the first one.
        reply(thread, again);
        idleUntil(() -> row(messages, again) != null, 10000);
        String shown = TestSupport.texts(messages);
        // Order is checked on the concatenated texts of the list. If the old message sits at index
        // 10, the first reply at 40 and the second at 80, all three comparisons hold. A missing
        // reply gives -1 and fails the check, because -1 is never greater than the earlier index.
        assertTrue(shown, shown.indexOf("catalogue ?") >= 0 && shown.indexOf("catalogue ?") < shown.indexOf(answer) && shown.indexOf(answer) < shown.indexOf(again));
        String claire = token("claire.moreau@ecole.test", "Claire2024!");
        // Reading the messages with the other participant's token proves the reply reached the
        // server, not only the local list.
        assertTrue(call(claire, "GET", "api/messenger/messages?from=", null).toString().contains(answer));

        String back = "Merci Hugo " + System.nanoTime();
        // The other participant posts into conversation 14 directly through the API. The thread
        // must then show that message without any action on the screen.
        call(claire, "POST", "api/messenger/conversations/14/messages?from=", "{\"content\":\"" + back + "\",\"files\":[]}");
        idleUntil(() -> row(messages, back) != null, 10000);
        // A message arriving live is attributed to its real sender, not to the signed-in user.
        assertEquals("Claire Moreau", text(row(messages, back), R.id.tv_userName));
    }

    @Test
    public void aReplyTheServerRefusesIsReportedAndKeptInTheBox() throws Exception {
        MessagesListActivity thread = thread();
        // The wait for an existing row ensures the initial load finished with the valid token
        // before the token is broken.
        idleUntil(() -> row(thread.findViewById(R.id.recycler_view_message), "catalogue ?") != null, 10000);
        // Overwriting the session token on the shared UserLMS instance makes the next send go out
        // with a session the server refuses.
        UserLMS.getInstance(RuntimeEnvironment.getApplication()).mToken = "expired-session";
        reply(thread, "Vous m'entendez ?");

        // The refusal surfaces as an AlertDialog; the wait polls the latest dialog Robolectric
        // recorded.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        assertEquals(thread.getString(R.string.dialog_message_conversation_send_message_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The typed text stays in the reply box after the failure, so the user can send it again.
        assertEquals("Vous m'entendez ?", text(thread.getWindow().getDecorView(), R.id.response_msg));
    }

    @Test
    public void attachmentsOfAMessageAreListedAndOpenInTheirViewer() throws Exception {
        // This account's thread with the given subject holds a message with an attached document,
        // used only by this test.
        MessagesListActivity thread = thread("ines.petit@ecole.test", "Ines2024!", "Bienvenue");
        RecyclerView messages = thread.findViewById(R.id.recycler_view_message);
        idleUntil(() -> row(messages, "livret-accueil.pdf") != null, 10000);

        View document = row(messages, "livret-accueil.pdf").findViewById(R.id.tv_attached_document_name);
        ((View) document.getParent()).performClick();
        // The viewer intent is read from the application's shadow.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The document opens through ACTION_VIEW on a URI ending with the file's media path on the
        // server.
        assertTrue(viewer.getData().toString().endsWith("media/messenger/livret-accueil.pdf"));
    }
}
