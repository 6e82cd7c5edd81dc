/*
 * Drives NewPostActivity through attachment uploads against a running upload server and checks
 * both the screen and the server. A file enters through pick(), which answers the activity's
 * document picker; its row then shows name, type and progress while the upload runs, and the send
 * action stays disabled until the task ends in success, cancel or failure. Afterwards the test
 * reads the server's file list through uploads() and upload() and fetches stored bytes with get(),
 * both sending the signed-in user's bearer token. Native graphics mode makes Bitmap compress and
 * decode produce real image data for the image tests.
 */
package com.draledex.lib.ui.common.uploadableController;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.wall.NewPostActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The upload of an attachment, as the new wall post screen runs it: the picked file gets a row,
 * goes through the uploader's validator and image processors to the upload server, and the row
 * follows the task to its end.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadableControllerWithContainerTest {

    /**
     * The application context, used for resources, for the files written before picking and for
     * the shared user's token.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Signs in before each test, grants both storage permissions, then binds the app services, so
     * the session exists before the screen or any request uses it.
     */
    @Before
    public void logIn() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.bindAppServices();
    }

    /**
     * Opens a new post screen; with inWorkgroup the intent carries workgroup_id "1", without it
     * there is no workgroup extra.
     */
    private static NewPostActivity newPost(boolean inWorkgroup) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class);
        if (inWorkgroup) intent.putExtra("workgroup_id", "1");
        return Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
    }

    /** The user opens the document picker from the menu and picks the file. */
    private static void pick(Activity activity, File file) {
        shadowOf(activity).clickMenuItem(R.id.action_attachments);
        // The menu item must have started a GET_CONTENT picker for a result; that request is
        // answered with RESULT_OK and a file Uri, as the system picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Writes the content into the app's external Documents directory, replacing any earlier file
     * of that name, so the picked Uri points at a real file.
     */
    private File file(String name, byte[] content) throws Exception {
        File file = new File(app.getExternalFilesDir("Documents"), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static LinearLayout rows(Activity activity) {
        return activity.findViewById(R.id.ll_wall_new_post_attached_documents);
    }

    private static boolean sendEnabled(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_send).isEnabled();
    }

    /** The files the upload server holds for the signed-in user. */
    private JsonArray uploads() throws Exception {
        // The list URL is the uploader manager prefix joined with its endpoint, both string
        // resources; the body is decoded as UTF-8 and must be a JSON array.
        String url = app.getString(R.string.PREFIX_UPLOADER_MANAGER_URL) + app.getString(R.string.ENDPOINT_UPLOADER_MANAGER);
        return JsonParser.parseString(new String(get(url), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * Returns the first entry whose fileName matches exactly, or null when none does.
     */
    private JsonObject upload(String fileName) throws Exception {
        for (JsonElement e : uploads()) {
            if (e.getAsJsonObject().get("fileName").getAsString().equals(fileName)) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * The token is read at call time, so a token changed during a test is the one sent; the whole
     * body is returned and try-with-resources closes the stream.
     */
    private byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + UserLMS.getInstance(app).mToken);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aPickedDocumentIsUploadedAndItsRowCanThenBeRemoved() throws Exception {
        byte[] content = "Compte rendu de la semaine en entreprise : inventaire et mise en rayon.".getBytes(StandardCharsets.UTF_8);
        NewPostActivity activity = newPost(true);
        pick(activity, file("compte-rendu-de-stage.txt", content));

        // Picking adds exactly one row at once, before the upload ends.
        assertEquals(1, rows(activity).getChildCount());
        View row = rows(activity).getChildAt(0);
        // The shown name keeps the first eight and last eight characters of
        // compte-rendu-de-stage.txt around an ellipsis, and the type label is the extension.
        assertEquals("compte-r…tage.txt", ((TextView) row.findViewById(R.id.tv_attached_document_name)).getText().toString());
        assertEquals("txt", ((TextView) row.findViewById(R.id.tv_attached_document_type)).getText().toString());

        // The upload is over when send is enabled again and the row's progress bar is gone; the
        // server must then hold the exact bytes, and the row keeps its shortened name.
        idleUntil(() -> sendEnabled(activity) && row.findViewById(R.id.attached_document_progressBar).getVisibility() == View.GONE, 15000);
        JsonObject upload = upload("compte-rendu-de-stage.txt");
        assertArrayEquals(content, get(upload.get("fileUrl").getAsString()));
        assertEquals("compte-r…tage.txt", ((TextView) row.findViewById(R.id.tv_attached_document_name)).getText().toString());

        // Once the upload is finished, the delete icon removes the row outright.
        row.findViewById(R.id.iv_delete_attached_document).performClick();
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void aTapOnARunningUploadCancelsItAndASecondOneRemovesItsRow() throws Exception {
        NewPostActivity activity = newPost(true);
        // Eight million zero bytes keep the upload running long enough for the tap right after
        // picking to reach a running task.
        pick(activity, file("memoire.txt", new byte[8_000_000]));
        View row = rows(activity).getChildAt(0);
        // This first tap cancels the task instead of removing the row; the row stays with the
        // canceled message and send is enabled again.
        row.findViewById(R.id.iv_delete_attached_document).performClick();

        TextView name = row.findViewById(R.id.tv_attached_document_name);
        idleUntil(() -> sendEnabled(activity)
                && name.getText().toString().equals(activity.getString(R.string.textview_upload_message_canceled_task)), 15000);
        assertEquals(1, rows(activity).getChildCount());
        // A second tap on the same icon, now that the task is over, removes the row.
        row.findViewById(R.id.iv_delete_attached_document).performClick();
        assertEquals(0, rows(activity).getChildCount());
    }

    @Test
    public void aFileBelowTheMinimumSizeIsRefusedAndItsRowRemoved() throws Exception {
        NewPostActivity activity = newPost(true);
        // The server's count is taken before picking, so the test can show that nothing was
        // stored.
        int before = uploads().size();
        // Three bytes are under the minimum size, so the file is refused with an alert showing the
        // min-size message, no row remains and the server's count is unchanged.
        pick(activity, file("vide.txt", "abc".getBytes(StandardCharsets.UTF_8)));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.dialog_message_upload_document_failed_min_size), message.getText().toString());
        assertEquals(0, rows(activity).getChildCount());
        assertEquals(before, uploads().size());
    }

    @Test
    public void anUploadRefusedByTheServerMarksItsRowFailed() throws Exception {
        // Replacing the shared session token before the screen opens makes the server refuse the
        // upload; the row's name then reads the failed-task message and send is enabled again.
        UserLMS.getInstance(app).mToken = "expired-session";
        NewPostActivity activity = newPost(true);
        pick(activity, file("bilan.txt", "Bilan du premier semestre.".getBytes(StandardCharsets.UTF_8)));

        TextView name = rows(activity).getChildAt(0).findViewById(R.id.tv_attached_document_name);
        idleUntil(() -> sendEnabled(activity)
                && name.getText().toString().equals(activity.getString(R.string.textview_upload_message_failed_task)), 15000);
    }

    @Test
    public void aPngIsSentAsAJpegOfFullWidthWhoseTemporaryFileIsThenDeleted() throws Exception {
        // A 64 by 48 solid-colour PNG is picked; the server must receive a JPEG of 1920 by 1440,
        // the same 4:3 ratio scaled 30 times.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 136, 229));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File picked = file("schema.png", png.toByteArray());
        NewPostActivity activity = newPost(false);
        pick(activity, picked);

        // The image tests allow 20 seconds for the upload to end, against 15 for the text files.
        idleUntil(() -> sendEnabled(activity), 20000);
        // The converted image is stored as schema_dFb4pF0Sv.jpg rather than under the picked name;
        // the bounds-only decode reads type and size without loading pixels.
        JsonObject upload = upload("schema_dFb4pF0Sv.jpg");
        byte[] sent = get(upload.get("fileUrl").getAsString());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(sent, 0, sent.length, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1920, bounds.outWidth);
        assertEquals(1440, bounds.outHeight);
        // The picked PNG is left in place, while the converted JPEG written to the external cache
        // is gone after the upload.
        assertTrue(picked.exists());
        assertFalse(new File(app.getExternalCacheDir(), "schema_dFb4pF0Sv.jpg").exists());
    }

    @Test
    public void aJpegNarrowerThanTheLimitIsSentAsPicked() throws Exception {
        // An 800 by 600 JPEG is stored by the server byte for byte under its picked name, and the
        // picked file is kept.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(67, 160, 71));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File picked = file("vitrine.jpg", jpeg.toByteArray());
        NewPostActivity activity = newPost(false);
        pick(activity, picked);
        View row = rows(activity).getChildAt(0);
        // An image row shows its own icon in place of the default document icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.attached_document_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.attached_default_document_icon).getVisibility());

        idleUntil(() -> sendEnabled(activity), 20000);
        assertArrayEquals(jpeg.toByteArray(), get(upload("vitrine.jpg").get("fileUrl").getAsString()));
        assertTrue(picked.exists());
    }
}
