/*
 * Checks that on the new wall post screen, for this user, a PDF picked as an attachment is refused
 * with the image-only dialog and adds no row to the attached documents. A real file is written in
 * the app's external files directory so that the picked URI points at an existing file. The pick
 * is played by taking the intent the menu click started for result and handing it back with
 * RESULT_OK and the file's URI.
 */
package com.draledex.module_presentation_base.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.ui.wall.NewPostActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Picking an attachment from the new wall post screen. The upload of an accepted file: UploadableControllerWithContainerTest. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentIntentHelperTest {

    @Test
    public void aPostForEveryoneTakesOnlyImagesAndSaysSo() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        TestSupport.bindAppServices();
        // The permissions are granted before the screen is built, so it sees them as granted from
        // the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class).setup().get();
        File document = new File(post.getExternalFilesDir("Documents"), "planning-revisions.pdf");
        // The file's contents begin with a PDF header, and its name ends in .pdf.
        Files.write(document.toPath(), "%PDF-1.4 planning des révisions".getBytes(StandardCharsets.UTF_8));

        shadowOf(post).clickMenuItem(R.id.action_attachments);
        // The intent that the menu click started for result is passed back through receiveResult,
        // as if the picker had returned the file.
        Intent picker = shadowOf(post).getNextStartedActivityForResult().intent;
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(post.getString(R.string.dialog_message_attachment_image_only),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No child in the container shows that the refused file was never attached.
        assertEquals(0, ((LinearLayout) post.findViewById(R.id.ll_wall_new_post_attached_documents)).getChildCount());
    }
}
