/*
 * Models a downloadable course document as a serializable record whose fields mirror the columns
 * of one content-provider table. A nested static class gathers that table's column names and
 * content URIs, plus static helpers that read and write it through a ContentResolver. Writes use
 * three ContentValues shapes built by the instance: the full row from getContentValues, a narrower
 * metadata set from getContentValuesForUpdate that leaves out download state, and a three-column
 * reset from getContentValuesForDeletion. Status and completion updates write twice: first the
 * changed columns, then the full row plus a notify_download_service flag. File locations come from
 * generateDownloadFilePaths, and the deletion helpers remove the directory that holds mFilePath.
 */
package com.draledex.lib.data.provider.downloadableDocument;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import com.draledex.module_features_base.GenericBuilder;
import com.draledex.module_presentation_base.helpers.AndroidFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Serializable, so every public field, including file paths and progress, goes with an
 * instance when it is serialized; the instance holds no database handle, and persistence goes
 * through the nested helpers.
 */
public class DownloadableDocument implements Serializable {

    public static final String DELIMITER_DOC = "\"DELIMITER_\"";

    public static final int MAX_ATTEMTP = 3;
    /**
     * Starting value of mAttemptCpt; the counter is written by both the full and the update column
     * sets, so a reset value reaches the row either way.
     */
    public static final int RESET_CPT_ATTEMPT = 0;

    // Attributes
    public String mDbId;
    /**
     * Stored in dow_id and used as the per-document folder name by generateDownloadFilePaths;
     * getAllDocumentsId maps each row's _id to this value.
     */
    public String mId;
    public String mName;
    public int mAttemptCpt = RESET_CPT_ATTEMPT;
    public String mType = "";
    public String mDownloadUrl = "";
    public int mDownloadProgress = 0;
    /**
     * Holds one of the DownloadStatus codes; new instances start at STATUS_NOT_DOWNLOADED (1), and
     * getCursorLoaderOfDownloadedDocuments selects rows whose stored value is STATUS_DOWNLOADED
     * (0).
     */
    public int mDownloadStatus = DownloadStatus.STATUS_NOT_DOWNLOADED;
    public String mFilePath = ""; // File path after download
    /**
     * Built under TEMP/<mId>/, while mFilePath is built under COURS/<mId>/, so the two paths never
     * share a directory.
     */
    public String mTmpDownloadFilePath = ""; // File path during download
    public int mDownloadQueueId = 0; // Id of the download queue
    public boolean mDownloaded = false;
    /**
     * Value matched by getCursorLoaderFromRessourceDbId and getCursorFromParent to pick the
     * documents that belong to one resource.
     */
    public String mRessourceDbId = "";
    public String mThemeId = "";
    public String mThemeName = "";
    public String mModuleId = "";
    public boolean mLinkedToLesson = false;
    public String mCode;
    public long mCreationDate = 0;
    public String mDateLastTry = "";
    public String mLastScore = "";
    public int mOrder = 0;

    /**
     * Written with a co/ prefix by updateLastOpenedPage; of the instance's column sets, only the
     * full getContentValues set carries it.
     */
    public String mLastOpenedPage = "";

    /**
     * Persisted by the full column set and by updateDownloadTerminated, but not by the
     * metadata-only update set.
     */
    public boolean mUpdateAvailable = false;

    /**
     * Size kept as text with default "0"; getAllDocumentsDbId reads it back joined with the status
     * as size;status.
     */
    public String mSizeInMo = "0";

    /**
     * Integer codes stored in dow_status; they are compile-time constants, so callers read them as
     * DownloadStatus.X without an instance.
     */
    public class DownloadStatus {
        public static final int STATUS_DOWNLOADED = 0;
        public static final int STATUS_NOT_DOWNLOADED = 1;
        public static final int STATUS_DOWNLOADING = 2;
        public static final int STATUS_UPDATE_AVAILABLE = 3;
        public static final int STATUS_IN_DOWNLOAD_QUEUE = 4;
        public static final int STATUS_PAUSED = 5;
        public static final int STATUS_ERROR = 6;
    }

    /**
     * Contract for building a document from a Cursor row; each factory returns a GenericBuilder
     * typed to DownloadableDocument.
     */
    public interface Builder {
        GenericBuilder<DownloadableDocument> cursor(Cursor cursor);

        GenericBuilder<DownloadableDocument> cursorWithDelimeter(Cursor cursor);
    }

    /**
     * Table contract: it implements BaseColumns, so _ID is the row key exposed as DB_INDEX, and
     * each single-row helper below matches on it against CONTENT_URI.
     */
    public static class DownloadableDocuments implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_downloadable_docs", URI_SUFFIX_FROM_SERVICE = "_service", NAME = DownloadableDocuments.DOWNLOAD_NAME,
                PROGRESS = DownloadableDocuments.DOWNLOAD_PROGRESS, STATUS = DownloadableDocuments.DOWNLOAD_STATUS, QUEUE_ID = DownloadableDocuments.DOWNLOAD_QUEUE_ID, FILE_PATH = DownloadableDocuments.DOWNLOAD_FILE_PATH,
                URL = DownloadableDocuments.DOWNLOAD_URL, DOWNLOADED = DownloadableDocuments.DOWNLOAD_DOWNLOADED, UPDATE_AVAILABLE = DownloadableDocuments.DOWNLOAD_UPDATE_AVAILABLE,
                THEME_ID = DownloadableDocuments.DOWNLOAD_THEME_ID, THEME_NAME = DownloadableDocuments.DOWNLOAD_THEME_NAME, MODULE_ID = DownloadableDocuments.DOWNLOAD_MODULE_ID, LINKED_TO_LESSON = DownloadableDocuments.DOWNLOAD_LINKED_TO_LESSON,
                TYPE = DownloadableDocuments.DOWNLOAD_TYPE, CODE = DownloadableDocuments.DOWNLOAD_CODE, ORDER = DownloadableDocuments.DOWNLOAD_ORDER, LAST_OPENED_PAGE = DownloadableDocuments.DOWNLOAD_LAST_OPENED_PAGE,
                TMP_PATH = DownloadableDocuments.DOWNLOAD_TMP_DOWNLOAD_PATH, RESOURCE_ID = DownloadableDocuments.DOWNLOAD_RESSOURCE_ID, RES_CREA_DATE = DownloadableDocuments.RESSOURCE_CREATION_DATE,
                DOWNLOADABLE_ID = DownloadableDocuments.DOWNLOAD_ID, ATTEMPT_COUNT = DownloadableDocuments.DOWNLOAD_ATTEMPT_CPT, SCORE = DownloadableDocuments.DOWNLOAD_LAST_SCORE,
                DATE = DownloadableDocuments.DOWNLOAD_DATE_LAST_TRY, SIZE_NEW = DownloadableDocuments.DOWNLOAD_SIZE, JWP_POSTER_URL = "dow_jwp_poster_url", JWP_RESOURCE_ID = "dow_jwp_resource_id",
                JWP_MEDIA_TYPE_VALUE = "dow_jwp_media_type", JWP_VIDEO_HEIGHT = "dow_jwp_video_height";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.example.downloadable_docs";
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_downloadable_docs");
        /**
         * Same authority as CONTENT_URI, with URI_SUFFIX_FROM_SERVICE appended to the table name.
         */
        public static final Uri CONTENT_URI_FOR_DOWNLOAD_SERVICE = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_downloadable_docs_service");


        /**
         * getContentValues puts mDbId into this column, so a row's key comes from the document
         * object, and each single-row update or delete matches on it.
         */
        public static final String DB_INDEX = BaseColumns._ID;
        public static final String DOWNLOAD_ID = "dow_id";
        public static final String DOWNLOAD_NAME = "dow_name";
        public static final String DOWNLOAD_URL = "dow_url";
        public static final String DOWNLOAD_PROGRESS = "dow_progress";
        public static final String DOWNLOAD_STATUS = "dow_status";
        public static final String DOWNLOAD_FILE_PATH = "dow_file_path";
        public static final String DOWNLOAD_TMP_DOWNLOAD_PATH = "dow_tmp_path";
        public static final String DOWNLOAD_QUEUE_ID = "dow_queue_id";
        public static final String DOWNLOAD_DOWNLOADED = "dow_downloaded";
        public static final String DOWNLOAD_UPDATE_AVAILABLE = "dow_update_available";
        public static final String DOWNLOAD_RESSOURCE_ID = "dow_ressource_id";
        public static final String DOWNLOAD_THEME_ID = "dow_theme_id";
        public static final String DOWNLOAD_THEME_NAME = "dow_theme_name";
        public static final String DOWNLOAD_MODULE_ID = "dow_module_id";
        public static final String DOWNLOAD_LINKED_TO_LESSON = "dow_linked_to_lesson";
        public static final String DOWNLOAD_TYPE = "dow_type";
        public static final String DOWNLOAD_CODE = "dow_code";
        public static final String DOWNLOAD_SIZE = "dow_size_new";
        public static final String RESSOURCE_CREATION_DATE = "dow_ressource_creation_date";
        public static final String DOWNLOAD_DATE_LAST_TRY = "dow_quizz_last_attempt_date";
        public static final String DOWNLOAD_LAST_SCORE = "dow_quizz_last_score";
        public static final String DOWNLOAD_ATTEMPT_CPT = "dow_atttemt_cpt";
        public static final String DOWNLOAD_ORDER = "dow_order";
        public static final String DOWNLOAD_LAST_OPENED_PAGE = "dow_last_openeded_page";


        /**
         * Builds a loader over CONTENT_URI in one of two modes. With a null or empty moduleDbId,
         * it passes the caller's selection and arguments through and sorts by dow_name. With a
         * moduleDbId, it ignores selection and selectionArgsReq, filters on dow_module_id and
         * sorts by dow_theme_id. The projection is passed through in both modes.
         */
        public static CursorLoader getDownloadableDocumentsCursorLoaderFromParentModule(final Context context,
                                                                                        final String[] projection,
                                                                                        final String selection,
                                                                                        final String[] selectionArgsReq,
                                                                                        final String moduleDbId) {
            String sortOrder;
            String _selection = "";
            String[] _selectionArgs = null;
            if (moduleDbId == null || moduleDbId.isEmpty()) {
                sortOrder = DOWNLOAD_NAME + " ASC";
                _selection = selection;
                _selectionArgs = selectionArgsReq;
            } else {
                // Example: moduleDbId "12" gives selection dow_module_id=? with arguments {"12"},
                // so the id is bound as an argument rather than concatenated into the SQL.
                _selection = DOWNLOAD_MODULE_ID + "=?";
                _selectionArgs = new String[]{moduleDbId};
                sortOrder = DOWNLOAD_THEME_ID + " ASC ";

            }

            return new CursorLoader(context, DownloadableDocuments.CONTENT_URI,
                    projection,
                    _selection,
                    _selectionArgs,
                    sortOrder);
        }


        /**
         * Appending "" turns a null dbId into the text "null", which is then bound as the argument
         * instead of a null.
         */
        public static CursorLoader getCursorLoaderFromRessourceDbId(final Context context, final String dbId) {
            return new CursorLoader(context, DownloadableDocuments.CONTENT_URI,
                    null,
                    DownloadableDocuments.DOWNLOAD_RESSOURCE_ID + " =? ",
                    new String[]{dbId + ""},
                    null);
        }

        /**
         * Loader over the rows whose dow_status equals STATUS_DOWNLOADED, bound as the text "0";
         * it passes no projection, so all columns come back, and no sort order.
         */
        public static CursorLoader getCursorLoaderOfDownloadedDocuments(final Context context) {
            String selection = DownloadableDocuments.DOWNLOAD_STATUS + " =? ";
            String[] selectionArgs = new String[]{DownloadStatus.STATUS_DOWNLOADED + ""};
            return new CursorLoader(context, DownloadableDocuments.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);
        }

        /**
         * Splits docsToInsert by whether mDbId is already a key returned by getAllDocumentsDbId.
         * Existing ids get the narrower getContentValuesForUpdate set, and new ids get the full
         * getContentValues set. Each non-empty group is then sent as one
         * ContentResolver.bulkInsert call on CONTENT_URI, new rows first. Example: stored ids
         * {1,2} and docs with ids 2 and 3 put doc 3 in the first batch and doc 2 in the second.
         * Status, progress, paths, queue id, downloaded, size and last page are absent from the
         * second batch.
         */
        public static void bulkInsert(
                ContentResolver contentResolver,
                ArrayList<DownloadableDocument> docsToInsert) {
            ArrayList<ContentValues> docContentValuesToInsert = new ArrayList<>();
            ArrayList<ContentValues> docContentValuesToUpdate = new ArrayList<>();
            Log.e("DocumentProvider", "Begin document insertion");
            // Only the keys of this map are used here; the size;status values are not read.
            HashMap<String, String> existingDocs = getAllDocumentsDbId(contentResolver);
            for (DownloadableDocument d : docsToInsert) {
                if (existingDocs.containsKey(d.mDbId)) {
                    docContentValuesToUpdate.add(d.getContentValuesForUpdate());
                } else {
                    docContentValuesToInsert.add(d.getContentValues());
                }
            }
            Log.e("DocumentProvider", "Before  doc insert");
            // Checking size first skips a bulkInsert call with a zero-length array when every
            // document falls in the other group.
            if (docContentValuesToInsert.size() > 0) {
                contentResolver.bulkInsert(
                        CONTENT_URI,
                        docContentValuesToInsert.toArray(
                                new ContentValues[docContentValuesToInsert.size()]
                        )
                );
            }
            if (docContentValuesToUpdate.size() > 0) {
                contentResolver.bulkInsert(
                        CONTENT_URI,
                        docContentValuesToUpdate.toArray(
                                new ContentValues[docContentValuesToUpdate.size()]
                        )
                );
            }
            Log.e("DocumentProvider", "After doc insert");
        }

        /**
         * Full-table scan reading _id and dow_id into a map keyed by _id; a null cursor or an
         * empty table gives an empty map, and the cursor is closed before returning.
         */
        public static HashMap<String, String> getAllDocumentsId(ContentResolver resolver) {
            Cursor c = resolver.query(CONTENT_URI,
                    new String[]{DB_INDEX,
                            DownloadableDocuments.DOWNLOAD_ID},
                    null,
                    null,
                    null
            );

            HashMap<String, String> res = new HashMap<>();
            // moveToFirst returns false on an empty cursor, so the do/while body only ever runs
            // while positioned on a real row.
            if (c != null && c.moveToFirst()) {
                do {
                    res.put(c.getString(c.getColumnIndex(DB_INDEX)),
                            c.getString(c.getColumnIndex(DownloadableDocuments.DOWNLOAD_ID)));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

            return res;
        }

        /**
         * Same full-table scan keyed by _id, but each value joins dow_size_new and dow_status with
         * a semicolon, e.g. "12.5;0" for a downloaded row of size 12.5; a null column shows up as
         * the text "null" in the joined value.
         */
        public static HashMap<String, String> getAllDocumentsDbId(ContentResolver resolver) {
            Cursor c = resolver.query(CONTENT_URI,
                    new String[]{DB_INDEX,
                            DownloadableDocuments.DOWNLOAD_SIZE,
                            DownloadableDocuments.DOWNLOAD_STATUS},
                    null,
                    null,
                    null
            );

            HashMap<String, String> res = new HashMap<>();
            if (c != null && c.moveToFirst()) {
                do {
                    res.put(c.getString(c.getColumnIndex(DB_INDEX)),
                            c.getString(c.getColumnIndex(DownloadableDocuments.DOWNLOAD_SIZE)) +
                                    ";" + c.getString(c.getColumnIndex(DownloadableDocuments.DOWNLOAD_STATUS)));
                } while (c.moveToNext());
            }
            if (c != null) {
                c.close();
            }

            return res;
        }

        /**
         * Deletes every row by passing no selection; only the table is touched, so downloaded
         * files stay on disk.
         */
        public static void clearTable(final ContentResolver resolver) {
            resolver.delete(CONTENT_URI, null, null);
        }

        /**
         * taskId is matched against dow_ressource_id, and rows come back ordered by dow_order; the
         * sixth argument is a null CancellationSignal, and the caller must close the returned
         * cursor.
         */
        public static Cursor getCursorFromParent(final ContentResolver resolver,
                                                 final String taskId) {

            return resolver.query(CONTENT_URI,
                    null,
                    DOWNLOAD_RESSOURCE_ID + "=?",
                    new String[]{taskId},
                    DOWNLOAD_ORDER + " ASC",
                    null);

        }

        /**
         * Rows of one theme ordered by dow_order; the caller closes the returned cursor.
         */
        public static Cursor getCursorFromThemeDbId(final ContentResolver resolver,
                                                    final String themeId) {

            return resolver.query(CONTENT_URI,
                    null,
                    DOWNLOAD_THEME_ID + "=?",
                    new String[]{themeId},
                    DOWNLOAD_ORDER + " ASC",
                    null);

        }

        /**
         * Rows of one module ordered by dow_order, using the same query shape as the theme and
         * resource lookups.
         */
        public static Cursor getCursorFromModuleDbId(final ContentResolver resolver,
                                                     final String moduleDbId) {
            return resolver.query(CONTENT_URI,
                    null,
                    DOWNLOAD_MODULE_ID + "=?",
                    new String[]{moduleDbId},
                    DOWNLOAD_ORDER + " ASC",
                    null);

        }

        /**
         * Inserts the full column set, including _id taken from mDbId, and returns the Uri that
         * the resolver reports for the new row.
         */
        public static Uri insertInDb(ContentResolver resolver,
                                     DownloadableDocument downloadableDocument) {
            return resolver.insert(CONTENT_URI, downloadableDocument.getContentValues());
        }

        /**
         * Writes only the metadata set for the row with _id = mDbId and returns the number of rows
         * changed; the download status, progress and path columns are not in the values.
         */
        public static int globalUpdate(ContentResolver resolver,
                                       DownloadableDocument downloadableDocument) {
            return resolver.update(CONTENT_URI,
                    downloadableDocument.getContentValuesForUpdate(),
                    DownloadableDocuments.DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});
        }

        /**
         * Two writes to the same row: first only dow_status, then the full column set plus
         * notify_download_service=true. The second write therefore repeats the status and also
         * carries every other column from the instance's current fields.
         */
        public static void updateDownloadStatus(ContentResolver resolver,
                                                DownloadableDocument downloadableDocument) {
            ContentValues values = new ContentValues();
            values.put(DownloadableDocuments.DOWNLOAD_STATUS, downloadableDocument.mDownloadStatus);

            resolver.update(CONTENT_URI,
                    values,
                    DownloadableDocuments.DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});

            //Notify Download Service
            resolver.update(CONTENT_URI,
                    downloadableDocument.getContentValuesForDownloadServiceNotification(),
                    DownloadableDocuments.DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});

        }

        /**
         * Writes only dow_progress and, unlike the status and completion updates, sends no
         * notify_download_service write.
         */
        public static void updateDownloadProgress(ContentResolver resolver,
                                                  DownloadableDocument downloadableDocument) {
            ContentValues values = new ContentValues();
            values.put(DownloadableDocuments.DOWNLOAD_PROGRESS, downloadableDocument.mDownloadProgress);

            resolver.update(CONTENT_URI,
                    values,
                    DownloadableDocuments.DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});

        }

        /**
         * Writes progress, status, queue id, downloaded and update-available in one update, then
         * repeats the notify write used by updateDownloadStatus; the booleans go in through
         * ContentValues.put(String, Boolean).
         */
        public static void updateDownloadTerminated(ContentResolver resolver,
                                                    DownloadableDocument downloadableDocument) {
            ContentValues values = new ContentValues();
            values.put(DownloadableDocuments.DOWNLOAD_PROGRESS, downloadableDocument.mDownloadProgress);
            values.put(DownloadableDocuments.DOWNLOAD_STATUS, downloadableDocument.mDownloadStatus);
            values.put(DownloadableDocuments.DOWNLOAD_QUEUE_ID, downloadableDocument.mDownloadQueueId);
            values.put(DownloadableDocuments.DOWNLOAD_DOWNLOADED, downloadableDocument.mDownloaded);
            values.put(DownloadableDocuments.DOWNLOAD_UPDATE_AVAILABLE, downloadableDocument.mUpdateAvailable);

            resolver.update(CONTENT_URI,
                    values,
                    DownloadableDocuments.DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});


            //Notify Download Service
            resolver.update(CONTENT_URI,
                    downloadableDocument.getContentValuesForDownloadServiceNotification(),
                    DownloadableDocuments.DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});

        }

        /**
         * Removes the row only; the files under mFilePath stay on disk.
         */
        public static void deleteInDb(ContentResolver resolver,
                                      DownloadableDocument downloadableDocument) {
            resolver.delete(CONTENT_URI, DB_INDEX + " = ?",
                    new String[]{downloadableDocument.mDbId + ""});
        }

        //Supprime les fichiers de download et set le status à STATUS_NOT_DOWNLOADED
        public static void deleteDownloadedContent(ContentResolver resolver,
                                                   DownloadableDocument downloadableDocument) {
            // Resets status to STATUS_NOT_DOWNLOADED, downloaded to false and progress to 0 for
            // _id = mDbId, leaving the path columns as they were.
            int success = resolver.update(CONTENT_URI,
                    downloadableDocument.getContentValuesForDeletion(),
                    DownloadableDocuments.DB_INDEX + " = ? ",
                    new String[]{downloadableDocument.mDbId});
            // Files are removed only when exactly one row changed, so a row that no longer exists
            // leaves the directory in place.
            if (success == 1) {
                // Removes the parent folder of mFilePath; for paths from generateDownloadFilePaths
                // that is COURS/<mId>, while the TEMP copy lives in another directory.
                AndroidFile.removeDir(new File(downloadableDocument.mFilePath).getParentFile());
            }

        }

        //Supprime le document de la db
        public static void deleteDocumentFromDb(ContentResolver resolver, String dbId) {
            // Same delete as deleteInDb, but it takes the row id directly instead of a document.
            resolver.delete(CONTENT_URI, DownloadableDocuments.DB_INDEX + " = ?", new String[]{dbId + ""});
        }

        /**
         * Overload of clearTable that gets the resolver from a Context; it also deletes every row.
         */
        public static void clearTable(Context context) {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

        /**
         * Loads the downloaded documents through DownloadableDocumentResolverImpl and removes each
         * one's file directory; unlike deleteDownloadedContent, it changes no table rows or status
         * columns.
         */
        public static void deleteAllDownloadedDocuments(ContentResolver resolver) {
            DownloadableDocumentResolverImpl docResolver = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
            List<DownloadableDocument> docs = docResolver.getAllDownLoadedDocuments(resolver);
            for (DownloadableDocument doc : docs) {
                AndroidFile.removeDir(new File(doc.mFilePath).getParentFile());
            }

        }

        /**
         * Sets dow_status to downloadStatus on every row whose _id is in idArray; a null idArray
         * counts as zero ids.
         */
        public static void updateDownloadStatusForDocumentWithIds(ContentResolver resolver, int downloadStatus, List idArray){
            ContentValues values = new ContentValues();
            values.put(DownloadableDocuments.DOWNLOAD_STATUS, downloadStatus);
            // One placeholder per id so that every id is bound separately
            int count = idArray == null ? 0 : idArray.size();
            StringBuilder placeholders = new StringBuilder();
            String[] selectionArgs = new String[count];
            // Example: idArray [4, 7] builds _id IN (?,?) with arguments {"4","7"}; String.valueOf
            // lets the raw List hold Integer or String ids alike.
            for (int i = 0; i < count; i++) {
                placeholders.append(i == 0 ? "?" : ",?");
                selectionArgs[i] = String.valueOf(idArray.get(i));
            }
            resolver.update(CONTENT_URI,
                    values,
                    DB_INDEX + " IN (" + placeholders + ")",
                    selectionArgs);
        }

        /**
         * Unlike globalUpdate, this sends the full getContentValues set, so status, progress,
         * paths and _id are all written from the instance.
         */
        public static void updateDocument(ContentResolver resolver, DownloadableDocument docToUpdate){
            resolver.update(CONTENT_URI,
                    docToUpdate.getContentValues(),
                    DownloadableDocuments.DB_INDEX + " =?",
                    new String[]{docToUpdate.mDbId});
        }

        /**
         * Keeps only the last path segment of the visited URL and prefixes it with co/. A URL
         * ending in page3.html stores co/page3.html, and a URL with an empty path stores co/null
         * because getLastPathSegment returns null.
         */
        public static void updateLastOpenedPage(ContentResolver resolver, String lastPageUrlVisited, DownloadableDocument docToUpdate){
            Uri uri = Uri.parse(lastPageUrlVisited);
            String lastSegment = "co/" + uri.getLastPathSegment();
            ContentValues values = new ContentValues();
            values.put(DownloadableDocuments.DOWNLOAD_LAST_OPENED_PAGE, lastSegment);
            resolver.update(CONTENT_URI,
                    values,
                    DownloadableDocuments.DB_INDEX + " =?",
                    new String[]{docToUpdate.mDbId});
        }
    }

    //Create update and delete download in the database
    public ContentValues getContentValues() {
        // Full column set with one entry per persisted field, including _id from mDbId;
        // insertInDb, updateDocument and the notify writes all build on it.
        ContentValues values = new ContentValues();
        values.put(DownloadableDocuments.DB_INDEX, mDbId);
        values.put(DownloadableDocuments.DOWNLOAD_ID, mId);
        values.put(DownloadableDocuments.DOWNLOAD_NAME, mName);
        values.put(DownloadableDocuments.DOWNLOAD_URL, mDownloadUrl);
        values.put(DownloadableDocuments.DOWNLOAD_PROGRESS, mDownloadProgress);
        values.put(DownloadableDocuments.DOWNLOAD_STATUS, mDownloadStatus);
        values.put(DownloadableDocuments.DOWNLOAD_FILE_PATH, mFilePath);
        values.put(DownloadableDocuments.DOWNLOAD_TMP_DOWNLOAD_PATH, mTmpDownloadFilePath);
        values.put(DownloadableDocuments.DOWNLOAD_QUEUE_ID, mDownloadQueueId);
        values.put(DownloadableDocuments.DOWNLOAD_DOWNLOADED, mDownloaded);
        values.put(DownloadableDocuments.DOWNLOAD_UPDATE_AVAILABLE, mUpdateAvailable);
        values.put(DownloadableDocuments.DOWNLOAD_THEME_ID, mThemeId);
        values.put(DownloadableDocuments.DOWNLOAD_THEME_NAME, mThemeName);
        values.put(DownloadableDocuments.DOWNLOAD_MODULE_ID, mModuleId);
        values.put(DownloadableDocuments.DOWNLOAD_LINKED_TO_LESSON, mLinkedToLesson);
        values.put(DownloadableDocuments.DOWNLOAD_ATTEMPT_CPT, mAttemptCpt);
        values.put(DownloadableDocuments.DOWNLOAD_TYPE, mType);
        values.put(DownloadableDocuments.DOWNLOAD_CODE, mCode);
        values.put(DownloadableDocuments.DOWNLOAD_RESSOURCE_ID, mRessourceDbId);
        values.put(DownloadableDocuments.RESSOURCE_CREATION_DATE, mCreationDate);
        values.put(DownloadableDocuments.DOWNLOAD_DATE_LAST_TRY, mDateLastTry);
        values.put(DownloadableDocuments.DOWNLOAD_LAST_SCORE, mLastScore);
        values.put(DownloadableDocuments.DOWNLOAD_SIZE, mSizeInMo);
        values.put(DownloadableDocuments.DOWNLOAD_ORDER, mOrder);
        values.put(DownloadableDocuments.DOWNLOAD_LAST_OPENED_PAGE, mLastOpenedPage);

        return values;
    }

    /**
     * Metadata-only set that leaves out progress, status, the file and temp paths, queue id,
     * downloaded, update-available, size and last opened page, so writes using it do not carry the
     * row's download state.
     */
    protected ContentValues getContentValuesForUpdate() {
        ContentValues values = new ContentValues();
        values.put(DownloadableDocuments.DB_INDEX, mDbId);
        values.put(DownloadableDocuments.DOWNLOAD_ID, mId);
        values.put(DownloadableDocuments.DOWNLOAD_NAME, mName);
        values.put(DownloadableDocuments.DOWNLOAD_URL, mDownloadUrl);
        values.put(DownloadableDocuments.DOWNLOAD_THEME_ID, mThemeId);
        values.put(DownloadableDocuments.DOWNLOAD_THEME_NAME, mThemeName);
        values.put(DownloadableDocuments.DOWNLOAD_MODULE_ID, mModuleId);
        values.put(DownloadableDocuments.DOWNLOAD_LINKED_TO_LESSON, mLinkedToLesson);
        values.put(DownloadableDocuments.DOWNLOAD_ATTEMPT_CPT, mAttemptCpt);
        values.put(DownloadableDocuments.DOWNLOAD_TYPE, mType);
        values.put(DownloadableDocuments.DOWNLOAD_CODE, mCode);
        values.put(DownloadableDocuments.DOWNLOAD_RESSOURCE_ID, mRessourceDbId);
        values.put(DownloadableDocuments.RESSOURCE_CREATION_DATE, mCreationDate);
        values.put(DownloadableDocuments.DOWNLOAD_DATE_LAST_TRY, mDateLastTry);
        values.put(DownloadableDocuments.DOWNLOAD_LAST_SCORE, mLastScore);
        values.put(DownloadableDocuments.DOWNLOAD_ORDER, mOrder);
        return values;
    }

    /**
     * Only three columns, so a row reset through deleteDownloadedContent keeps its paths, queue id
     * and metadata.
     */
    protected ContentValues getContentValuesForDeletion() {
        ContentValues values = new ContentValues();
        values.put(DownloadableDocuments.DOWNLOAD_STATUS, DownloadStatus.STATUS_NOT_DOWNLOADED);
        values.put(DownloadableDocuments.DOWNLOAD_DOWNLOADED, false);
        values.put(DownloadableDocuments.DOWNLOAD_PROGRESS, 0);
        return values;
    }

    /**
     * Full column set plus a notify_download_service key set to true; that key is not one of the
     * column constants declared in DownloadableDocuments.
     */
    protected ContentValues getContentValuesForDownloadServiceNotification() {
        ContentValues values = this.getContentValues();
        values.put("notify_download_service", true);
        return values;
    }

    /**
     * Example: mId "42" and fileName "doc.pdf" give <external files dir>/TEMP/42/doc.pdf and
     * <external files dir>/COURS/42/doc.pdf. Concatenating with "" turns a null
     * getExternalFilesDir result into the text "null" instead of throwing. Only the two path
     * fields change, and no directory is created.
     */
    public void generateDownloadFilePaths(String fileName, Context context) {
        String dirPath = context.getExternalFilesDir(null) + "";
        String tmpPath = dirPath + "/TEMP/" +
                this.mId +"/"+
                fileName;
        String updPath = dirPath + "/COURS/" +
                this.mId +"/"+
                fileName;

        this.mTmpDownloadFilePath = tmpPath;
        this.mFilePath = updPath;
    }

}
