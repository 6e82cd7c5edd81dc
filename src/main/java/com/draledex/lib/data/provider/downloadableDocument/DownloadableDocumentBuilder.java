/*
 * Turns one cursor row into a document object. build() first finds the row's _id, then asks the
 * factory for a fresh object of the class that matches the stored type, then copies each column
 * into it. A missing or NULL column leaves the value the fresh object already holds. For a JW
 * Player document it also reads the four JWP columns. Every column read goes through string();
 * integer() and bool() parse its text, so values stored as text or as numbers both read.
 */
package com.draledex.lib.data.provider.downloadableDocument;

import android.database.Cursor;

import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments;
import com.draledex.lib.data.provider.downloadableDocument.factories.DownloadableDocumentFactory;
import com.draledex.module_features_base.GenericBuilder;

/**
 * Builds a document from the current row of a cursor. The cursor may be a plain documents cursor
 * or a join whose document columns follow the DELIMITER_DOC column; in the join, build() gives
 * null when the row carries no document. Booleans are read whether they were stored as
 * "true"/"false" (bulk insert) or as 1/0 (insert and update).
 */
public class DownloadableDocumentBuilder implements DownloadableDocument.Builder {

    /**
     * Shared by every build; each get() call returns a new, empty document, so no state carries
     * over from one row to the next.
     */
    private final DownloadableDocumentFactory mFactory = new DownloadableDocumentFactory();

    @Override
    public GenericBuilder<DownloadableDocument> cursor(final Cursor cursor) {
        // The lambda reads the cursor only when build() is called on the returned builder, so it
        // takes whatever row the cursor is on at that moment, not at the time cursor() was called.
        return () -> build(cursor);
    }

    @Override
    public GenericBuilder<DownloadableDocument> cursorWithDelimeter(final Cursor cursor) {
        // A cursor without the DELIMITER_DOC column is not a join, so this variant gives null
        // without reading the row.
        return () -> cursor.getColumnIndex(DownloadableDocument.DELIMITER_DOC) < 0 ? null : build(cursor);
    }

    private DownloadableDocument build(Cursor c) {
        // In a join, the documents' own _id is the column right after the delimiter.
        int delimiter = c.getColumnIndex(DownloadableDocument.DELIMITER_DOC);
        // Example: if DELIMITER_DOC is column 5 of a join, the _id is read from column 6; a plain
        // documents cursor reads the DB_INDEX column by name instead.
        String dbId = c.getString(delimiter >= 0 ? delimiter + 1 : c.getColumnIndex(DownloadableDocuments.DB_INDEX));
        // In a join, a NULL _id means the row has no document attached.
        if (dbId == null) {
            return null;
        }
        // A missing type becomes "", which makes the factory return the base document class.
        String type = string(c, DownloadableDocuments.DOWNLOAD_TYPE, "");
        DownloadableDocument doc = mFactory.get(type);
        // From here each setter passes the fresh object's own value as the fallback, so a missing
        // column keeps the class default.
        doc.mDbId = dbId;
        doc.mId = string(c, DownloadableDocuments.DOWNLOAD_ID, doc.mId);
        doc.mName = string(c, DownloadableDocuments.DOWNLOAD_NAME, doc.mName);
        doc.mType = type;
        doc.mAttemptCpt = integer(c, DownloadableDocuments.DOWNLOAD_ATTEMPT_CPT, doc.mAttemptCpt);
        doc.mDownloadUrl = string(c, DownloadableDocuments.DOWNLOAD_URL, doc.mDownloadUrl);
        doc.mDownloadProgress = integer(c, DownloadableDocuments.DOWNLOAD_PROGRESS, doc.mDownloadProgress);
        doc.mDownloadStatus = integer(c, DownloadableDocuments.DOWNLOAD_STATUS, doc.mDownloadStatus);
        doc.mFilePath = string(c, DownloadableDocuments.DOWNLOAD_FILE_PATH, doc.mFilePath);
        doc.mTmpDownloadFilePath = string(c, DownloadableDocuments.DOWNLOAD_TMP_DOWNLOAD_PATH, doc.mTmpDownloadFilePath);
        doc.mDownloadQueueId = integer(c, DownloadableDocuments.DOWNLOAD_QUEUE_ID, doc.mDownloadQueueId);
        // bool() has no fallback: a missing or NULL column reads as false.
        doc.mDownloaded = bool(c, DownloadableDocuments.DOWNLOAD_DOWNLOADED);
        doc.mUpdateAvailable = bool(c, DownloadableDocuments.DOWNLOAD_UPDATE_AVAILABLE);
        doc.mRessourceDbId = string(c, DownloadableDocuments.DOWNLOAD_RESSOURCE_ID, doc.mRessourceDbId);
        doc.mThemeId = string(c, DownloadableDocuments.DOWNLOAD_THEME_ID, doc.mThemeId);
        doc.mThemeName = string(c, DownloadableDocuments.DOWNLOAD_THEME_NAME, doc.mThemeName);
        doc.mModuleId = string(c, DownloadableDocuments.DOWNLOAD_MODULE_ID, doc.mModuleId);
        doc.mLinkedToLesson = bool(c, DownloadableDocuments.DOWNLOAD_LINKED_TO_LESSON);
        doc.mCode = string(c, DownloadableDocuments.DOWNLOAD_CODE, doc.mCode);
        // Read as text so an empty value can be skipped; the creation date is set only when the
        // column holds something.
        String creationDate = string(c, DownloadableDocuments.RESSOURCE_CREATION_DATE, null);
        if (creationDate != null && !creationDate.isEmpty()) {
            doc.mCreationDate = Long.parseLong(creationDate);
        }
        doc.mDateLastTry = string(c, DownloadableDocuments.DOWNLOAD_DATE_LAST_TRY, doc.mDateLastTry);
        doc.mLastScore = string(c, DownloadableDocuments.DOWNLOAD_LAST_SCORE, doc.mLastScore);
        doc.mOrder = integer(c, DownloadableDocuments.DOWNLOAD_ORDER, doc.mOrder);
        doc.mLastOpenedPage = string(c, DownloadableDocuments.DOWNLOAD_LAST_OPENED_PAGE, doc.mLastOpenedPage);
        doc.mSizeInMo = string(c, DownloadableDocuments.DOWNLOAD_SIZE, doc.mSizeInMo);

        // Only the JW Player subclass has these columns to fill; base documents ignore them.
        if (doc instanceof JwPlayerDownloadableDocument) {
            JwPlayerDownloadableDocument jwDoc = (JwPlayerDownloadableDocument) doc;
            jwDoc.mJwPlayerPosterUrl = string(c, DownloadableDocuments.JWP_POSTER_URL, jwDoc.mJwPlayerPosterUrl);
            jwDoc.mJwPlayerResourceId = string(c, DownloadableDocuments.JWP_RESOURCE_ID, jwDoc.mJwPlayerResourceId);
            jwDoc.mJwPlayerVideoHeight = integer(c, DownloadableDocuments.JWP_VIDEO_HEIGHT, jwDoc.mJwPlayerVideoHeight);
            // The stored int is matched against each constant's getValue(). Example: a stored
            // value equal to AUDIO.getValue() sets AUDIO. If no constant matches, the type stays
            // as it was (VIDEO on a fresh object).
            int mediaType = integer(c, DownloadableDocuments.JWP_MEDIA_TYPE_VALUE, jwDoc.mJwPlayerMediaType.getValue());
            for (JwPlayerMediaType value : JwPlayerMediaType.values()) {
                if (value.getValue() == mediaType) {
                    jwDoc.mJwPlayerMediaType = value;
                }
            }
        }
        return doc;
    }

    /**
     * getColumnIndex gives -1 for an unknown column; both that and an SQL NULL return the
     * fallback.
     */
    private static String string(Cursor c, String column, String defaultValue) {
        int index = c.getColumnIndex(column);
        if (index < 0 || c.isNull(index)) {
            return defaultValue;
        }
        return c.getString(index);
    }

    /**
     * Parsed through Double so "720" gives 720 and "3.0" gives 3. The cast truncates toward zero,
     * so "2.9" gives 2. Empty or missing values give the fallback.
     */
    private static int integer(Cursor c, String column, int defaultValue) {
        String value = string(c, column, null);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return (int) Double.parseDouble(value);
    }

    /**
     * True for "1" or any casing of "true"; "0", "false", "" and anything else give false.
     */
    private static boolean bool(Cursor c, String column) {
        String value = string(c, column, "");
        return value.equals("1") || value.equalsIgnoreCase("true");
    }
}
