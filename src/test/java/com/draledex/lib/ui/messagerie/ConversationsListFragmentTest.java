/*
 * Opens the messaging screen from the drawer against a stub server started once for the class.
 * conversations waits for the list and for a row with a given subject. Unread rows are detected by
 * the bold style of their subject, and readDate asks the API for the read date that the server
 * holds. One test opens an unread conversation and checks the thread that starts, the row no
 * longer being bold, and the server's read date. The other posts a conversation as another account
 * and expects it to appear without reopening the screen.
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
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.wall.SocialScreens;
import com.google.gson.JsonElement;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Messagerie" as the drawer opens it: the user's conversations, unread ones in bold. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsListFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once, before any test in the class runs.
        TestSupport.startStubServer();
    }

    static RecyclerView conversations(MainActivity main, String subject) {
        // The fragment's views exist only after the drawer navigation, so the list is awaited
        // first, then its adapter and the row.
        idleUntil(() -> main.findViewById(R.id.recycler_view_conversations) != null, 5000);
        RecyclerView list = main.findViewById(R.id.recycler_view_conversations);
        idleUntil(() -> list.getAdapter() != null && row(list, subject) != null, 10000);
        return list;
    }

    private static boolean bold(View row) {
        TextView subject = row.findViewById(R.id.tv_item_conversation_subject);
        // A null typeface counts as not bold; the bit test also counts bold italic as bold.
        return subject.getTypeface() != null && (subject.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    @Test
    public void openingAnUnreadConversationShowsItsThreadAndMarksItRead() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Messagerie");
        RecyclerView list = conversations(main, "Bienvenue");
        assertEquals("Service pédagogique", text(row(list, "Bienvenue"), R.id.tv_item_conversation_author));
        assertTrue(bold(row(list, "Bienvenue")));
        String ines = token("ines.petit@ecole.test", "Ines2024!");
        // The read date before opening; the check below needs it to change.
        JsonElement before = readDate(ines, 13);

        row(list, "Bienvenue").performClick();
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagesListActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen gets the conversation id as a string extra.
        assertEquals("13", thread.getStringExtra("id"));
        idleUntil(() -> !bold(row(list, "Bienvenue")), 5000);
        // Requires a non-null date that differs from the earlier one, which holds whether the
        // conversation had never been read or had been read before.
        idleUntil(() -> !readDate(ines, 13).isJsonNull() && !readDate(ines, 13).equals(before), 5000);
    }

    /** The conversation's read date for the user, as the server has it. */
    static JsonElement readDate(String token, int conversationId) {
        try {
            // Lists the user's conversations and returns the "date_lecture" of the one with that
            // id.
            for (JsonElement c : call(token, "GET", "api/messenger/messages?from=", null).getAsJsonObject().getAsJsonArray("Conversations")) {
                if (c.getAsJsonObject().get("id").getAsInt() == conversationId) return c.getAsJsonObject().get("date_lecture");
            }
        } catch (Exception e) {
            // Failures are wrapped in an unchecked error so the helper can be used inside
            // idleUntil lambdas.
            throw new AssertionError(e);
        }
        throw new AssertionError("no conversation " + conversationId);
    }

    @Test
    public void aConversationStartedByStaffAppearsLive() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Messagerie");
        RecyclerView list = conversations(main, "Bienvenue");
        // The nanoTime suffix makes each run's subject unique, so a row left by an earlier run
        // cannot match.
        String subject = "Convocation " + System.nanoTime();
        // The JSON is built by joining strings, so the subject must contain no quotes or
        // backslashes; the conversation goes to the user with id 103.
        call(token("administration@ecole.test", "Admin2024!"), "POST", "api/messenger/conversations?from=",
                "{\"content\":{\"subject\":\"" + subject + "\",\"Messages\":[{\"body\":\"Merci de passer au secrétariat.\"}],"
                        + "\"readOnly\":false,\"priorite\":0,\"Conversations_destinataire_user\":[{\"id\":103}]},\"files\":[]}");

        // The row must appear in the open list without any user action.
        idleUntil(() -> row(list, subject) != null, 10000);
        assertEquals("Administration", text(row(list, subject), R.id.tv_item_conversation_author));
        assertTrue(bold(row(list, subject)));
    }
}
