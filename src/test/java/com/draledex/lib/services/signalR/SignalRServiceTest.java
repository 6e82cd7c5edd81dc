/*
 * Checks that the real-time service stores a conversation created by another account without any
 * refresh by the user. The test logs the user in, binds the service and waits for its connection
 * future to finish. It then logs in a second account over raw HTTP and posts a new conversation
 * addressed to user id 102. Finally it polls the conversation and message tables for the unique
 * subject until exactly one matching message is stored.
 */
package com.draledex.lib.services.signalR;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Message;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import microsoft.aspnet.signalr.client.SignalRFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Real-time events: a conversation someone starts with the user arrives without a refresh. */
@RunWith(RobolectricTestRunner.class)
public class SignalRServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A request of another user's app. */
    private String post(String path, String token, String body) throws Exception {
        // Uses the same server prefix as the app, so both accounts talk to one server.
        HttpURLConnection c = (HttpURLConnection) new URL(context.getString(R.string.PREFIX_LMS_URL) + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // A null token sends the request without authorisation, which is how the login call is
        // made.
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response is what completes the request. Its whole body is returned as UTF-8
        // text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void aConversationStartedByATrainerIsReceived() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        SignalRService service = Robolectric.buildService(SignalRService.class).create().get();
        service.onBind(new Intent(context, SignalRService.class));
        idleUntil(() -> {
            // The connection future is private, so it is read by reflection. A null field means
            // the connection has not been started yet.
            SignalRFuture<?> started = ReflectionHelpers.getField(service, "connectionFuture");
            return started != null && started.isDone();
        }, 15000);

        // The nanosecond time makes the subject unique, so rows left by earlier runs are not
        // matched.
        String subject = "Rendez-vous " + System.nanoTime();
        // The token field of the login response authorises the second account's next request.
        String trainer = JsonParser.parseString(post(context.getString(R.string.LMS_LOGIN), null,
                "{\"email\":\"claire.moreau@ecole.test\",\"password\":\"Claire2024!\"}")).getAsJsonObject().get("token").getAsString();
        post(context.getString(R.string.LMS_NEW_CONVERSATION), trainer, "{\"content\":{\"subject\":\"" + subject
                + "\",\"priorite\":0,\"Messages\":[{\"body\":\"Pouvez-vous passer demain ?\"}],\"Conversations_destinataire_user\":[{\"id\":102}]},\"files\":[]}");

        // A one-element array lets the lambda keep the found id from one poll to the next.
        String[] id = new String[1];
        idleUntil(() -> {
            try (Cursor c = context.getContentResolver().query(Conversation.Conversations.CONTENT_URI, null, "conv_subject = ?", new String[]{subject}, null)) {
                if (c.moveToFirst()) id[0] = c.getString(c.getColumnIndex(Conversation.Conversations.CONVERSATION_ID));
            }
            // No conversation has arrived yet, so the poll reports false and tries again.
            if (id[0] == null) return false;
            try (Cursor m = context.getContentResolver().query(Message.Messages.CONTENT_URI, null, "msg_conv_id = ? AND msg_content = ?",
                    new String[]{id[0], "Pouvez-vous passer demain ?"}, null)) {
                // Exactly one message must match, so a message stored twice fails the check.
                return m.getCount() == 1;
            }
        }, 20000);
        Conversation conversation = Conversation.Conversations.getConversationFromId(context, id[0]);
        assertEquals("Claire Moreau", conversation.mUsersPseudo);
        // The message came from the other account, so the last message starts out unread.
        assertFalse(conversation.mLastMessageRead);
    }
}
