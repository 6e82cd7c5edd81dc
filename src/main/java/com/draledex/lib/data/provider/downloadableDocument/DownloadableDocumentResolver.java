package com.draledex.lib.data.provider.downloadableDocument;

import android.content.ContentResolver;

import java.util.List;

/**
 * Reads documents back from the documents table.
 */
public interface DownloadableDocumentResolver {

    /**
     * The document whose _id is dbId, or null when there is none.
     */
    DownloadableDocument getDocumentWithDbId(ContentResolver contentResolver, String dbId);

    /**
     * Every document whose status is anything but "not downloaded": downloaded, queued, running,
     * paused, failed or with an update available.
     */
    List<DownloadableDocument> getAllDownloadedOrStartedDocuments(ContentResolver contentResolver);
}
