/*
 * Runs the document download service against the server and checks the stored rows, the files on
 * disk and the notification it posts. The download helper resets the attempt counter, writes the
 * row and asks the service to resume that one id. It then polls the stored row until it reaches
 * the expected end status. Saved bytes are compared with a direct fetch of the same URL. A
 * half-written temporary file tests resuming, and a changed URL tests the error path.
 */
package com.draledex.lib.services.downloads;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloads of a resource's documents, queued the way the course opener queues them. */
@RunWith(RobolectricTestRunner.class)
public class DocumentDownloadServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private DocumentDownloadService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", true);
        // Started with a command in setUp, so every test finds the service running before anything
        // is queued.
        service = Robolectric.buildService(DocumentDownloadService.class).create().startCommand(0, 1).get();
    }

    private DownloadableDocument documentOf(String resourceId) {
        return Resource.getResourceByIdWithChild(resolver, resourceId, false).mDocumentsList.get(0);
    }

    /**
     * Reads a fresh copy of the row from the provider by database id, so the checks see what the
     * service stored, not the test's copy.
     */
    private DownloadableDocument stored(DownloadableDocument document) {
        return new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder()).getDocumentWithDbId(resolver, document.mDbId);
    }

    private void download(DownloadableDocument document, int endStatus) {
        // Clears the attempt counter and stores the row before the service is asked to resume it
        // by id. The stored row also carries any status or URL the caller changed.
        document.mAttemptCpt = 0;
        DownloadableDocument.DownloadableDocuments.updateDocument(resolver, document);
        // Wrapped in an ArrayList because the result of List.of is immutable.
        service.resumeDownloadsForDocumentWithIds(new ArrayList<>(List.of(document.mDbId)));
        // The download runs on other threads, so the stored row is polled for up to 20 seconds
        // until it reaches the wanted status.
        idleUntil(() -> stored(document).mDownloadStatus == endStatus, 20000);
    }

    /**
     * Fetches the URL directly to get the bytes the server serves, which are the reference for the
     * saved file.
     */
    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aQueuedDocumentIsDownloadedIntoItsFolder() throws Exception {
        DownloadableDocument document = documentOf("5001");
        download(document, DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED);

        DownloadableDocument done = stored(document);
        assertTrue(done.mDownloaded);
        assertEquals(100, done.mDownloadProgress);
        assertArrayEquals(served(document.mDownloadUrl), Files.readAllBytes(new File(document.mFilePath).toPath()));
        // Decoded as ISO-8859-1 so that each byte maps to one character and the %PDF signature can
        // be matched as text.
        assertTrue(new String(Files.readAllBytes(new File(document.mFilePath).toPath()), "ISO-8859-1").startsWith("%PDF"));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The completion notification is posted under id 2.
        assertEquals("Document téléchargé", shadowOf(notifications).getNotification(2).extras.getString("android.title"));
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void aPausedDownloadResumesAfterTheBytesItHas() throws Exception {
        DownloadableDocument document = documentOf("5003");
        byte[] whole = served(document.mDownloadUrl);
        File partial = new File(document.mTmpDownloadFilePath);
        partial.getParentFile().mkdirs();
        // Writes the first half of the real content to the temporary path, for example 1000 bytes
        // of a 2000-byte file. The row is then marked paused, as an interrupted download would
        // leave it.
        Files.write(partial.toPath(), Arrays.copyOf(whole, whole.length / 2));
        document.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_PAUSED;

        download(document, DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED);
        // The final file must equal the whole served content, so the resumed part must start right
        // after the existing half, neither repeating nor skipping bytes.
        assertArrayEquals(whole, Files.readAllBytes(new File(document.mFilePath).toPath()));
    }

    @Test
    public void aDocumentTheServerNoLongerHasEndsInError() {
        DownloadableDocument missing = documentOf("5006");
        // Points the URL at a path the server no longer has. The download helper stores this
        // changed URL before resuming.
        missing.mDownloadUrl = missing.mDownloadUrl.replace("tableau-de-bord", "retire");
        download(missing, DownloadableDocument.DownloadStatus.STATUS_ERROR);
        // An error must leave no file at the final path.
        assertTrue(!new File(missing.mFilePath).exists());
    }
}
