/*
 * Runs real downloads through the download service, then checks the result on disk and in the
 * manager's downloaded list. The first test follows one PDF from the queue into the list, on into
 * the PDF viewer, and through deletion. The second registers mounted storage with free space
 * before downloading a zipped course, then looks for its unpacked pages. Both tests wait for
 * mDownloadStatus to reach 0 before they read mFilePath.
 */
package com.draledex.lib.ui.download;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.ui.courseopener.Readers;
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** A downloaded document is listed under its module with its size, opens from the device, and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedDocumentsListFragmentTest {

    @Test
    public void aDownloadedPdfIsListedOpensFromTheDeviceAndIsDeleted() throws Exception {
        Readers.logIn();
        Downloads.startService();
        Downloads.download("9801", "Le plan de révision");
        idleUntil(() -> Readers.document("9801").mDownloadStatus == 0, 15000);
        DownloadableDocument pdf = Readers.document("9801");
        // The assertion message is the file path, so a failure names the file that came out empty
        // or missing.
        assertTrue(pdf.mFilePath, new File(pdf.mFilePath).length() > 0);

        DownloadQueueActivity manager = Downloads.manager(new Intent(RuntimeEnvironment.getApplication(), DownloadQueueActivity.class));
        RecyclerView list = Downloads.list(manager, DownloadedDocumentsListFragment.class).getView().findViewById(R.id.rv_downloaded_documents_list_fragment);
        // The module's section header is its own row in the list. Downloads.row lays the list out
        // at 1080 by 1920 so that rows exist to be searched.
        assertTrue(Downloads.row(list, R.id.section_parcours_title, "Lire et réviser") != null);
        View row = Downloads.row(list, R.id.tv_cellule_adapter_downloaded_doc_name, "Cours - le plan de révision");
        TextView size = row.findViewById(R.id.tv_cellule_adapter_downloaded_doc_size);
        // mSizeInMo is re-read on every poll and must parse to more than zero, so an unset or zero
        // size cannot match the R.string.mo text it is formatted into.
        idleUntil(() -> Float.parseFloat(Readers.document("9801").mSizeInMo) > 0
                && size.getText().toString().equals(manager.getString(R.string.mo, Readers.document("9801").mSizeInMo)), 5000);

        // Clicking the row's container starts an activity from the manager, and that intent is
        // handed to a new ReaderWebContentActivity, as the system would do.
        row.findViewById(R.id.container).performClick();
        Intent opened = shadowOf(manager).getNextStartedActivity();
        ReaderWebContentActivity reader = Robolectric.buildActivity(ReaderWebContentActivity.class, opened).setup().get();
        Readers.stopFabTimer(reader);
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=file:///" + pdf.mFilePath, shadowOf(Readers.webView(reader)).getLastLoadedUrl());

        row.findViewById(R.id.iv_delete_document).performClick();
        // Deletion must both empty the adapter and remove the file from disk.
        idleUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertFalse(new File(pdf.mFilePath).exists());
    }

    /** An Opale course comes as a zip, which is unzipped into the document's folder. */
    @Test
    public void anOpaleCourseIsUnzippedIntoItsFolder() throws Exception {
        Readers.logIn();
        // the device's storage, mounted and with room, which the unzip checks first
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes the path, then the total, free and available block counts, so the
        // external files folder gets 500000 free blocks out of 1000000.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1_000_000, 500_000, 500_000);
        Downloads.startService();
        Downloads.download("9804", "La prise de notes");
        idleUntil(() -> Readers.document("9804").mDownloadStatus == 0, 15000);

        // mFilePath points at a file inside the course folder, so its parent is where the zip's
        // entries index.html and co/page-2.html must land.
        File course = new File(Readers.document("9804").mFilePath).getParentFile();
        assertTrue(new File(course, "index.html").isFile());
        assertTrue(new File(course, "co/page-2.html").isFile());
    }
}
