/*
 * Robolectric test of the download service resuming a JW Player video whose stored link no longer
 * opens. It logs in, then rewrites the first document of resource 6004 as a video 540 pixels high,
 * with an old signed link and fresh file paths, and saves it. It then resumes the document's
 * download through a started DocumentDownloadService. It waits until the stored document reads as
 * downloaded, then checks its status and the bytes written at its file path.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpDirectLink;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;
import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The download of a JW Player video whose stored link has expired, as the download service runs it. */
@RunWith(RobolectricTestRunner.class)
public class JwPlayerDirectLinkProviderImplTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Reads the document again from the content resolver on each call, so later calls see what the
     * service stored.
     */
    private JwPlayerDownloadableDocument document() {
        return (JwPlayerDownloadableDocument) Resource.getResourceByIdWithChild(resolver, "6004", true).mDocumentsList.get(0);
    }

    @Test
    public void anExpiredLinkIsReplacedByAFreshOneAndTheVideoDownloaded() throws Exception {
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", true);
        // The SD video as chosen in an earlier session: the link the server gave then no longer opens.
        JwPlayerDownloadableDocument doc = document();
        doc.mJwPlayerResourceId = "RES-6004";
        doc.mJwPlayerMediaType = JwPlayerMediaType.VIDEO;
        doc.mJwPlayerVideoHeight = 540;
        doc.mDownloadUrl = app.getString(R.string.PREFIX_LMS_URL) + "jwplayer/media/Qm4TpZ7c/video-540.mp4?sig=5e55104e0ded";
        // The paths are generated from the edited fields before the update, so the saved row
        // carries them.
        doc.generateDownloadFilePaths(JwPlayerDownloadableDocument.buildFileNameFromDocument(doc), app);
        DownloadableDocument.DownloadableDocuments.updateDocument(resolver, doc);

        // startCommand(0, 1) passes no flags and start id 1, leaving a running service instance to
        // resume the download.
        DocumentDownloadService downloads = Robolectric.buildService(DocumentDownloadService.class).create().startCommand(0, 1).get();
        downloads.resumeDownloadsForDocumentWithIds(new ArrayList<>(List.of(doc.mDbId)));
        // Waits, for up to 30000 ms, until a fresh read of the document shows it as downloaded.
        idleUntil(() -> document().mDownloaded, 30000);

        JwPlayerDownloadableDocument done = document();
        assertEquals(DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED, done.mDownloadStatus);
        byte[] video = Files.readAllBytes(new File(done.mFilePath).toPath());
        // The expected length is 540 * 40 = 21600 bytes.
        assertEquals(540 * 40, video.length);
        // The file must begin with the path segment of the link set above, without its query
        // string, followed by a newline.
        assertTrue(new String(video, StandardCharsets.UTF_8).startsWith("Qm4TpZ7c/video-540.mp4\n"));
    }
}
