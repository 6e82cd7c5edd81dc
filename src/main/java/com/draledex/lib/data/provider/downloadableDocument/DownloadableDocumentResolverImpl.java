/*
 * Queries the documents content URI with a selection and turns each row into a document through
 * the injected builder. Single lookups take the first row of the result, and list lookups return
 * every row. A null cursor gives an empty result, never null.
 */
package com.draledex.lib.data.provider.downloadableDocument;

import android.content.ContentResolver;
import android.database.Cursor;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadStatus;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments;

import java.util.ArrayList;
import java.util.List;

public class DownloadableDocumentResolverImpl implements DownloadableDocumentResolver {

    /**
     * Its cursor() variant reads a plain documents cursor, which is what query() passes.
     */
    private final DownloadableDocument.Builder mBuilder;

    public DownloadableDocumentResolverImpl(DownloadableDocument.Builder builder) {
        mBuilder = builder;
    }

    @Override
    public DownloadableDocument getDocumentWithDbId(ContentResolver contentResolver, String dbId) {
        // The first row is taken, and the order is the provider's, since no sort order is given.
        List<DownloadableDocument> docs = query(contentResolver, DownloadableDocuments.DB_INDEX + " = ?", new String[]{dbId});
        return docs.isEmpty() ? null : docs.get(0);
    }

    /**
     * The first document whose server id (dow_id) is id, or null.
     */
    public DownloadableDocument getDocumentWithId(ContentResolver contentResolver, String id) {
        List<DownloadableDocument> docs = query(contentResolver, DownloadableDocuments.DOWNLOAD_ID + " = ?", new String[]{id});
        return docs.isEmpty() ? null : docs.get(0);
    }

    @Override
    public List<DownloadableDocument> getAllDownloadedOrStartedDocuments(ContentResolver contentResolver) {
        // The status is bound as text, e.g. "0" if STATUS_NOT_DOWNLOADED were 0.
        return query(contentResolver, DownloadableDocuments.DOWNLOAD_STATUS + " != ?",
                new String[]{String.valueOf(DownloadStatus.STATUS_NOT_DOWNLOADED)});
    }

    public List<DownloadableDocument> getAllDownLoadedDocuments(ContentResolver contentResolver) {
        // Narrower than the method above: only rows whose status is exactly STATUS_DOWNLOADED.
        return query(contentResolver, DownloadableDocuments.DOWNLOAD_STATUS + " = ?",
                new String[]{String.valueOf(DownloadStatus.STATUS_DOWNLOADED)});
    }

    private List<DownloadableDocument> query(ContentResolver contentResolver, String selection, String[] selectionArgs) {
        List<DownloadableDocument> docs = new ArrayList<>();
        // A null projection asks for all columns, so the builder finds every column it looks for
        // by name.
        Cursor c = contentResolver.query(DownloadableDocuments.CONTENT_URI, null, selection, selectionArgs, null);
        if (c == null) {
            return docs;
        }
        while (c.moveToNext()) {
            // A new builder wraps the same cursor for each row; build() reads the row the cursor
            // is on now.
            docs.add(mBuilder.cursor(c).build());
        }
        // The cursor is closed once every row has been read.
        c.close();
        return docs;
    }
}
