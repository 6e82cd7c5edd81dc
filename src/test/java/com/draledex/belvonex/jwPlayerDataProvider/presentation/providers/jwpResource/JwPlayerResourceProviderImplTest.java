/*
 * Opens resource "6004" through a CourseOpener backed by a fully set up MainActivity and a created
 * DocumentDownloadService, then clicks the audio-download entry of the choice dialog that appears.
 * It checks the failure path end to end: a toast with the download-failed text, the first document
 * of the resource still stored as not downloaded, and the loading dialog shown and then dismissed.
 * Robolectric's record of shown dialogs and toasts is the shared state that the helper and the
 * waits read.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.draledex.lib.ui.courseopener.CourseOpener;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The JW Player course video (resource 6004 of the school, Inès's "Paie" module), opened as the
 * course list opens it: the user's choice asks the server for the media behind a loading dialog.
 * Streaming and video downloads: CourseOpenerTest.
 */
@RunWith(RobolectricTestRunner.class)
public class JwPlayerResourceProviderImplTest {

    /**
     * Application context used for string resources and for the content resolver that reads the
     * resource back.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first CircleProgressDialog,
     * or null if none was ever shown; the last wait dereferences the result, so it relies on the
     * non-null assertion just before it.
     */
    private static CircleProgressDialog loadingDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CircleProgressDialog) return (CircleProgressDialog) d;
        }
        return null;
    }

    @Test
    public void anAudioDownloadOfAMediaWithoutAudioIsReportedAndQueuesNothing() throws Exception {
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", true);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DocumentDownloadService downloads = Robolectric.buildService(DocumentDownloadService.class).create().get();
        new CourseOpener(main, downloads).openDownloadableDocument("6004", "", false, null);
        // Both conditions are needed: the latest dialog must be an AlertDialog and still showing,
        // so an earlier dismissed dialog cannot satisfy the wait; it fails after 5000 ms.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Fourth row of the choice list; the label assertion on the next line guards this
        // position, so if the adapter order changes the test fails there instead of clicking
        // another choice.
        int audio = 3;
        assertEquals(app.getString(R.string.course_opener_jwplayer_dialog_choice_START_DOWNLOAD_AUDIO), choices.getAdapter().getItem(audio).toString());
        // Count taken before the click so the wait below reacts only to a toast raised by this
        // click.
        int toasts = ShadowToast.shownToastCount();
        // performItemClick needs a row view, so one is built from the adapter for the same
        // position; the position is also passed as the item id.
        choices.performItemClick(choices.getAdapter().getView(audio, null, choices), audio, audio);

        // Longer wait than for the dialog because the choice triggers a server request before the
        // toast appears.
        idleUntil(() -> ShadowToast.shownToastCount() > toasts, 15000);
        assertEquals(app.getString(R.string.course_opener_jwplayer_error_download_failed), ShadowToast.getTextOfLatestToast());
        // Reads the resource back with its children from the content provider and takes its first
        // document.
        DownloadableDocument doc = Resource.getResourceByIdWithChild(app.getContentResolver(), "6004", true).mDocumentsList.get(0);
        assertEquals(DownloadableDocument.DownloadStatus.STATUS_NOT_DOWNLOADED, doc.mDownloadStatus);
        assertTrue(loadingDialog() != null);
        idleUntil(() -> !loadingDialog().isShowing(), 5000);
    }
}
