/*
 * Covers the messenger sync. ObservableTaskMessagerie with action code 202 sends a new
 * conversation, and the stored conversation is then found by subject in the Conversations provider
 * with its recipients' pseudos and ids joined in the order sent. Parser.getAllMessages turns a
 * Messages JSON array into one ContentValues per message, keeping a null attachment list as null
 * and an empty one as "[]".
 */
package com.draledex.lib.data.parser;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.provider.Conversation;
import com.google.gson.JsonParser;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The messenger sync: what the server answers is stored as conversations and messages. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aConversationIStartedIsNamedAfterItsRecipientsAndRead() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        // The nanoTime suffix makes the subject unique, so the query by subject below finds only
        // this conversation.
        String subject = "Révisions " + System.nanoTime();
        AtomicBoolean done = new AtomicBoolean();
        // Body holds the subject, priority 0, one message and two recipient ids (201 then 101),
        // with no files.
        new ObservableTaskMessagerie(context, 202, "{\"content\":{\"subject\":\"" + subject + "\",\"priorite\":0,"
                + "\"Messages\":[{\"body\":\"On révise ensemble ?\"}],\"Conversations_destinataire_user\":[{\"id\":201},{\"id\":101}]},\"files\":[]}",
                null, null).addObserver((o, arg) -> done.set(true));
        idleUntil(done::get, 20000);

        String id;
        // The task does not hand back the new conversation id, so it is found through
        // conv_subject; try-with-resources closes the cursor.
        try (Cursor c = context.getContentResolver().query(Conversation.Conversations.CONTENT_URI, null, "conv_subject = ?", new String[]{subject}, null)) {
            assertTrue(c.moveToFirst());
            id = c.getString(c.getColumnIndex(Conversation.Conversations.CONVERSATION_ID));
        }
        Conversation conversation = Conversation.Conversations.getConversationFromId(context, id);
        // Pseudos are joined with ", " and ids with ",", both in the order the recipients were
        // sent.
        assertEquals("Claire Moreau, Léa M.", conversation.mUsersPseudo);
        assertEquals("201,101", conversation.mUserID);
        // A sync running meanwhile (an earlier test's SignalR service hears of the conversation)
        // stores the row afresh, unread, before its messages mark it read again.
        idleUntil(() -> Conversation.Conversations.getConversationFromId(context, id).mLastMessageRead, 5000);
    }

    @Test
    public void aMessageWithoutAttachmentsKeepsTheOthersOfItsBatch() {
        // Two messages in one batch, the first with null Messages_objects and the second with an
        // empty array; both must come back, so one message lacking attachments does not drop the
        // rest.
        ContentValues[] messages = Parser.getAllMessages(JsonParser.parseString("{\"Messages\":["
                + "{\"id\":7,\"date_create\":\"2024-03-01T09:00:00.000\",\"Users\":{\"id\":201,\"photo_profil\":null},\"body\":\"Bonjour\",\"conversation_id\":3,\"Messages_objects\":null},"
                + "{\"id\":8,\"date_create\":\"2024-03-01T09:05:00.000\",\"Users\":{\"id\":101,\"photo_profil\":null},\"body\":\"Merci\",\"conversation_id\":3,\"Messages_objects\":[]}]}").getAsJsonObject(), context);
        assertEquals(2, messages.length);
        // A null attachment list stays null in the column, while an empty one is stored as the
        // string "[]".
        assertNull(messages[0].getAsString("msg_attached_doc"));
        assertEquals("[]", messages[1].getAsString("msg_attached_doc"));
    }
}
