/*
 * Drives the post editor as the feed's new-post button opens it, under Robolectric against the
 * stub server. editorFromFeed checks the intent the button fires and builds the editor from that
 * same intent, so the editor receives whatever extras the feed passes; the workgroup chooser's
 * tests reuse it. The send item's enabled state is the signal that an attached file has been taken
 * in. Sent posts are checked by reading them back from the server under a separate session token.
 */
package com.draledex.lib.ui.wall;

import static com.draledex.lib.ui.wall.SocialScreens.call;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.ui.mainActivity.MainActivity;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A new wall post, written in the screen the feed's button opens. */
@RunWith(RobolectricTestRunner.class)
public class NewPostActivityTest {

    /**
     * Runs once for the class, before any screen calls the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** The editor as the feed's button starts it. */
    static NewPostActivity editorFromFeed(String email, String password) throws Exception {
        MainActivity main = SocialScreens.openFromDrawer(email, password, "Mon fil");
        // The feed's first page is awaited before the button is clicked, so the click happens on a
        // loaded screen.
        PostListFragmentTest.feed(main);
        main.findViewById(R.id.bt_new_post).performClick();
        // The click only records the intent; the editor is then built from it separately.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewPostActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the toolbar menu exists
        // when sendEnabled reads it.
        return Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
    }

    static boolean sendEnabled(Activity activity) {
        // Reads the enabled flag of the send item in the toolbar's menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send).isEnabled();
    }

    @Test
    public void postWithAnAttachmentGoesToTheOnlyWorkgroupAndTheEditorCloses() throws Exception {
        NewPostActivity editor = editorFromFeed("ines.petit@ecole.test", "Ines2024!");
        // nanoTime makes the body unique, so reading it back cannot match a post left by an
        // earlier test.
        String body = "Voici les consignes de l'exercice " + System.nanoTime();
        ((TextView) editor.findViewById(R.id.et_activity_new_post_wall_content)).setText(body);
        // The storage permissions are granted before the attachment is chosen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file is written under the app's external files directory and handed over as a file:
        // URI.
        File file = new File(editor.getExternalFilesDir("Documents"), "consignes.txt");
        Files.write(file.toPath(), "Exercice 1 : établir le bulletin de mars.".getBytes(StandardCharsets.UTF_8));
        shadowOf(editor).clickMenuItem(R.id.action_attachments);
        // The picker is never shown; its recorded intent is answered with RESULT_OK and the file's
        // URI, as a document picker would answer.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Send becomes enabled only after the attachment is handled, which can take up to 15
        // seconds here.
        idleUntil(() -> sendEnabled(editor), 15000);

        shadowOf(editor).clickMenuItem(R.id.action_send);
        // The editor finishing is taken as the sign that the send succeeded.
        idleUntil(editor::isFinishing, 10000);
        // pagesize=1 returns only the newest post; an audience of [3] shows it went to the
        // author's single workgroup without any chooser.
        JsonObject post = call(token("ines.petit@ecole.test", "Ines2024!"), "POST", "api/wall/newsfeed?pagesize=1&filter=0&workgroup=0", "")
                .getAsJsonObject().getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertEquals(body, post.get("body").getAsString());
        assertEquals("[3]", post.get("audience").toString());
        assertEquals("consignes.txt", post.getAsJsonArray("postObjects").get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    public void emptyPostIsRefusedWithAMessage() throws Exception {
        NewPostActivity editor = editorFromFeed("hugo.bernard@ecole.test", "Hugo2024!");
        shadowOf(editor).clickMenuItem(R.id.action_send);

        // The dialog may appear only after queued work runs, so it is awaited rather than read at
        // once.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        assertEquals(editor.getString(R.string.dialog_message_comments_error_no_message_body),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // A refused post must leave the editor open.
        assertFalse(editor.isFinishing());
    }
}
