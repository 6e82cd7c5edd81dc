/*
 * Checks that deleting a downloaded document's content removes its folder and returns its stored
 * row to the not-downloaded state. The test logs in and takes the first document of resource 5001.
 * It writes a small file at that document's path and marks the row downloaded through
 * updateDownloadTerminated, so the resolver reports exactly one downloaded document before the
 * delete. After the delete it checks the re-read row, the folder and the downloaded list.
 */
package com.draledex.lib.data.provider.downloadableDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import com.draledex.lib.data.provider.Resource;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The downloadable documents store: removing what was downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadableDocumentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void deletingADownloadRemovesItsFilesAndResetsItsRow() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", true);
        DownloadableDocument document = Resource.getResourceByIdWithChild(resolver, "5001", false).mDocumentsList.get(0);
        File file = new File(document.mFilePath);
        // The parent folder may not exist yet, and creating it lets the write succeed. The later
        // assertion checks that this whole folder, not only the file, is gone.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{'%', 'P', 'D', 'F'});
        document.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED;
        document.mDownloaded = true;
        document.mDownloadProgress = 100;
        // Writes the status, flag and progress set above to the provider, because the count below
        // reads what is stored, not this object.
        DownloadableDocument.DownloadableDocuments.updateDownloadTerminated(resolver, document);
        DownloadableDocumentResolverImpl documents = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
        assertEquals(1, documents.getAllDownLoadedDocuments(resolver).size());

        DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(resolver, document);
        // Re-reads the row by database id, so the checks see what deleteDownloadedContent stored
        // rather than the in-memory object it was given.
        DownloadableDocument row = documents.getDocumentWithDbId(resolver, document.mDbId);
        assertEquals(DownloadableDocument.DownloadStatus.STATUS_NOT_DOWNLOADED, row.mDownloadStatus);
        assertFalse(row.mDownloaded);
        assertEquals(0, row.mDownloadProgress);
        assertFalse(file.getParentFile().exists());
        assertTrue(documents.getAllDownLoadedDocuments(resolver).isEmpty());
    }
}
