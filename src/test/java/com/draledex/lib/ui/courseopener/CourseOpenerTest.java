/*
 * Opens course documents from ModuleDetailActivity through the Readers helpers and checks which
 * reader activity each document reaches and with what extras. A streamed PDF starts the web reader
 * for a result and stamps the resource's last-open date; web pages and Vimeo go to the web reader
 * with their document type, and plain videos to the video reader. For a JW Player document,
 * streaming waits for signed URLs from the server before the reader starts, and an HD download
 * picks the tallest HD rendition and records its URL and file path on the document.
 */
package com.draledex.lib.ui.courseopener;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.draledex.belvonex.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig;

import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;
import com.draledex.lib.ui.courseopener.readers.ReaderVideoJWActivity;
import com.draledex.lib.ui.courseopener.readers.ReaderVideoJWActivityTest;
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Opening a course document from the module screen: the dispatcher sends each kind of document to its reader. */
@RunWith(RobolectricTestRunner.class)
public class CourseOpenerTest {

    @Test
    public void aPdfIsStreamedIntoTheWebReaderForAResultAndItsOpeningIsRecorded() throws Exception {
        Readers.logIn();
        ModuleDetailActivity module = Readers.moduleOf("9801");
        Readers.tap(module, "Le plan de révision");
        // Choosing the stream option in the opener's dialog starts the reader for a result under
        // CourseOpener.REQUEST_CODE.
        Readers.choose(module.getString(R.string.course_opener_dialog_choice_PLAY_STREAM_MEDIA));

        ShadowActivity.IntentForResult started = shadowOf(module).getNextStartedActivityForResult();
        assertEquals(CourseOpener.REQUEST_CODE, started.requestCode);
        Intent reader = started.intent;
        // The reader gets the document's database id, the pdf type, and the ids 8001 and 18001 of
        // its resource and resource version.
        DownloadableDocument pdf = Readers.document("9801");
        assertEquals(ReaderWebContentActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(pdf.mDbId, reader.getStringExtra("id"));
        assertEquals("pdf", reader.getStringExtra("document_type"));
        assertEquals("8001", reader.getStringExtra("ressource_id"));
        assertEquals("18001", reader.getStringExtra("ressource_version_id"));
        // Opening must have stamped resource 8001 with a last-open time within the last 60
        // seconds.
        Resource resource = Resource.getResourceWithId(RuntimeEnvironment.getApplication().getContentResolver(), "8001", true);
        assertTrue(System.currentTimeMillis() - resource.mLastOpenDate < 60_000);
    }

    @Test
    public void webPagesVimeoAndVideosGoToTheirReaders() throws Exception {
        Readers.logIn();
        // A web page reaches the web reader with document type Default, and a Vimeo video the same
        // reader with type vimeo.
        Intent page = Readers.readerOf("9807", "Bien s'organiser");
        assertEquals(ReaderWebContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Default", page.getStringExtra("document_type"));

        Intent vimeo = Readers.readerOf("9806", "Témoignage d'une ancienne élève");
        assertEquals(ReaderWebContentActivity.class.getName(), vimeo.getComponent().getClassName());
        assertEquals("vimeo", vimeo.getStringExtra("document_type"));

        // A plain video goes to the JW video reader, which is given the document's database id
        // under arg_document_id.
        Intent video = Readers.readerOf("9808", "La mémorisation");
        assertEquals(ReaderVideoJWActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Readers.document("9808").mDbId, video.getStringExtra("arg_document_id"));
    }

    /** Ines's payslip video is a JW Player document (stubs/stubserver/modules.json). */
    private static ModuleDetailActivity jwPlayerChoice(int choice) throws Exception {
        // Signs in as the account that holds the JW Player video, opens module 9104, taps the
        // video and picks the dialog choice whose string resource id the caller passes.
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", true);
        ModuleDetailActivity module = Readers.moduleOf("9104");
        Readers.tap(module, "Du brut au net en vidéo");
        Readers.choose(module.getString(choice));
        return module;
    }

    @Test
    public void aJwPlayerStreamIsAskedOfTheServerThenPlayedWithItsPosterAndThumbnails() throws Exception {
        ModuleDetailActivity module = jwPlayerChoice(R.string.course_opener_jwplayer_dialog_choice_PLAY_STREAM_MEDIA);
        // The stream URLs come from the server before the reader starts, so the test waits up to
        // 10 seconds for any started activity.
        idleUntil(() -> shadowOf(module).peekNextStartedActivity() != null, 10000);

        Intent reader = shadowOf(module).getNextStartedActivity();
        assertEquals(ReaderVideoJWActivity.class.getName(), reader.getComponent().getClassName());
        // The first config must hold signed URLs for the m3u8 manifest and the thumbnails track,
        // plus the poster image Qm4TpZ7c-1280.png.
        ArrayList<JwPlayerDataConfig> configs = reader.getParcelableArrayListExtra("arg_jwplayer_data_config");
        assertTrue(configs.get(0).getResourceUrl(), configs.get(0).getResourceUrl().contains("/jwplayer/media/Qm4TpZ7c/manifest.m3u8?sig="));
        assertTrue(configs.get(0).getPosterUrl(), configs.get(0).getPosterUrl().endsWith("/media/jwplayer/Qm4TpZ7c-1280.png"));
        assertTrue(configs.get(0).getThumbnailsUrl(), configs.get(0).getThumbnailsUrl().contains("/Qm4TpZ7c/thumbnails.vtt?sig="));
        // The intent is then replayed into a real reader, whose display must mention the manifest.
        ReaderVideoJWActivity player = Robolectric.buildActivity(ReaderVideoJWActivity.class, reader).setup().get();
        assertTrue(ReaderVideoJWActivityTest.display(player), ReaderVideoJWActivityTest.display(player).contains("manifest.m3u8"));
    }

    @Test
    public void anHdDownloadTakesTheTallestHdVideoAndQueuesIt() throws Exception {
        jwPlayerChoice(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_HD);
        // The download is queued asynchronously; the test waits until the document's
        // mDownloadStatus reaches 4 before reading what was chosen.
        idleUntil(() -> Readers.document("9104").mDownloadStatus == 4, 10000);

        JwPlayerDownloadableDocument video = (JwPlayerDownloadableDocument) Readers.document("9104");
        // Of the HD renditions the 1080-pixel one is kept, with its signed URL and a local path
        // under COURS/9104 named after resource 6004 and that height.
        assertEquals(1080, video.mJwPlayerVideoHeight);
        assertTrue(video.mDownloadUrl, video.mDownloadUrl.contains("/Qm4TpZ7c/video-1080.mp4?sig="));
        assertTrue(video.mFilePath, video.mFilePath.endsWith("/COURS/9104/RES-6004_1080.mp4"));
    }
}
