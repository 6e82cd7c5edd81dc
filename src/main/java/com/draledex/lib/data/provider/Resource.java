/*
 * Maps one learning resource to and from a row of the resources table behind a content provider,
 * and decides how the resource should be displayed. Lookups query the provider by local row id or
 * by resource id and turn the first matching row into a Resource through buildFromCursor. The
 * "with child" path then loads the resource's downloadable documents and derives mType from them.
 * Writes go back either through getContentValues or through narrow updates of the favourite,
 * rating and progress columns; the favourite and progress updates also push a recomputed figure to
 * the parent theme. The nested Resources class holds the column names, the content URI and the
 * query, loader and bulk-insert helpers that all of this shares.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class Resource implements Serializable {
    /**
     * Resource id, kept apart from the local row id mDbId; getResourceWithId,
     * getResourceByIdWithChild and updateProgress match rows on this value.
     */
    public String mId = "";
    public String mThemeId = "";
    /**
     * Local row id stored in the BaseColumns _ID column; updateFav, updateRating and
     * updateResourceInDb all find their row by this value.
     */
    public String mDbId;
    public String mCode = "";
    public String mTitle = "";
    public String mDescription = "";
    public int mOrder = 0;
    /**
     * Holds 0, 50 or 100 when set through updateProgress; buildFromCursor loads whatever value the
     * column holds.
     */
    public int mProgress = 0;
    //version
    private String mVersion = "";
    public String mCategoryCode = "";
    public long mLastOpenDate = 0;

    /**
     * Starts as VIEW_TYPE_UNHANDLED (-1) and is only derived in initDocumentsViewType, after
     * buildResourceDocumentsList has filled mDocumentsList; a resource built by buildFromCursor
     * alone keeps -1.
     */
    public int mType = -1;
    public String mVersionId = "";

    public int mDuration; //ressources_duration
    public int mDifficulty;
    public String mPriority;
    public String mAverageRating;
    public Integer mUserRating;
    public boolean mIsFavorited;

    /**
     * Empty until buildResourceDocumentsList appends the documents stored under this resource's
     * row id.
     */
    public ArrayList<DownloadableDocument> mDocumentsList = new ArrayList<>();

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Values that initDocumentsViewType assigns to mType.
     */
    public static final int VIEW_TYPE_UNHANDLED = -1;
    public static final int VIEW_TYPE_OPALE = 0;
    public static final int VIEW_TYPE_PDF = 1;
    public static final int VIEW_TYPE_EPUB = 2;
    public static final int VIEW_TYPE_QUIZ = 3;
    public static final int VIEW_TYPE_CP = 4;
    public static final int VIEW_TYPE_SCHOLARVOX = 5;
    public static final int VIEW_TYPE_ROSETTA = 6;
    public static final int VIEW_TYPE_VIDEO = 7;
    public static final int VIEW_TYPE_RICHMEDIA = 8;
    public static final int VIEW_TYPE_VIMEO = 9;
    public static final int VIEW_TYPE_EVALUATION = 10;
    public static final int VIEW_TYPE_SCORM = 11;
    public static final int VIEW_TYPE_JWPLAYER = 12;

    public String mUniqueId = "";

    /**
     * Every field except mDocumentsList and mType becomes one column. mDbId goes into the _ID
     * column, and mIsFavorited is stored as 1 or 0, which buildFromCursor reads back by comparing
     * with 1. saveResourceInDb, updateResourceInDb and bulkInsert all write this same set of
     * columns.
     */
    public ContentValues getContentValues() {

        ContentValues values = new ContentValues();

        values.put(Resources.RESOURCES_DB_INDEX, mDbId);
        values.put(Resources.RESOURCES_ID, mId);
        values.put(Resources.RESOURCES_THEME_ID, mThemeId);
        values.put(Resources.RESOURCES_CODE, mCode);
        values.put(Resources.RESOURCES_TITLE, mTitle);
        values.put(Resources.RESOURCES_VERSION, mVersion);
        values.put(Resources.RESOURCES_CATEGORY_CODE, mCategoryCode);
        values.put(Resources.RESOURCES_ORDER, mOrder);
        values.put(Resources.RESOURCES_LAST_OPEN, mLastOpenDate);
        values.put(Resources.RESOURCES_DESCRIPTION, mDescription);
        values.put(Resources.RESOURCES_PROGRESS, mProgress);
        values.put(Resources.RESOURCES_VERSION_ID, mVersionId);
        values.put(Resources.RESOURCES_DURATION, mDuration);
        values.put(Resources.RESOURCES_DIFFICULTY, mDifficulty);
        values.put(Resources.RESOURCES_PRIORITY, mPriority);
        values.put(Resources.RESOURCES_AVERAGE_RATING, mAverageRating);
        values.put(Resources.RESOURCES_USER_RATING, mUserRating);
        values.put(Resources.RESOURCES_FAVORITED, mIsFavorited ? 1 : 0);
        values.put(Resources.RESOURCES_UNIQUE_ID, mUniqueId);
        return values;
    }

    /**
     * Call after mIsFavorited has already been toggled: the stored flag is written from it, and
     * add is +1 when the resource became a favourite and -1 when it stopped being one. The parent
     * theme, looked up by mThemeId, then gets its favourite count shifted by that same amount, so
     * a count of 4 becomes 5 after favouriting and 3 after unfavouriting. When no theme is found,
     * only the resource row changes.
     */
    public void updateFav(Context context) {
        Log.e("myTag", "Start update");
        int add = (mIsFavorited) ? 1 : -1;
        ContentValues values = new ContentValues();
        values.put(Resources.RESOURCES_FAVORITED, (mIsFavorited) ? 1 : 0);
        // "IN (?)" with a single argument matches just the row whose _ID equals mDbId.
        context.getContentResolver().update( Resources.CONTENT_URI, values, Resources.RESOURCES_DB_INDEX + " IN (?)", new String[]{mDbId});


        Theme theme = Theme.Themes.getThemeFromIdWithoutResources(context.getContentResolver(), mThemeId, false);
        if (theme != null) {
            theme.updateNbFavorites(context, Integer.valueOf(theme.mNbFavorites) + add, add);
        }
    }

    /**
     * Writes only the two rating columns of the row carrying res's local id; the other fields of
     * res are not stored.
     */
    public static void updateRating(ContentResolver contentResolver, Resource res) {
        ContentValues values = new ContentValues();
        values.put(Resources.RESOURCES_AVERAGE_RATING, res.mAverageRating);
        values.put(Resources.RESOURCES_USER_RATING, res.mUserRating);
        contentResolver.update(Resources.CONTENT_URI, values, Resources.RESOURCES_DB_INDEX + " IN (?)", new String[]{res.mDbId});
    }

    /**
     * progress is a level code, not a percentage: 0 maps to 0, 1 to 50 and 2 to 100. Any other
     * code leaves mProgress as it was, but the value is still written back.
     */
    public void updateProgress(Context context, int progress) {
        switch (progress) {
            case 0:
                mProgress = 0;
                break;
            case 1:
                mProgress = 50;
                break;
            case 2:
                mProgress = 100;
                break;
        }

        ContentValues cv = new ContentValues();
        cv.put(Resources.RESOURCES_PROGRESS, mProgress);

        // This row is matched on the resource id, not on the local row id that the other updates
        // use.
        context.getContentResolver().update( Resources.CONTENT_URI, cv, Resources.RESOURCES_ID + " = ?", new String[]{mId});

        // The theme's progress is recomputed as the integer mean of all its resources' stored
        // progress. The rows are re-read from the provider, so the value just written is included.
        // For three resources at 100, 50 and 0, the sum 150 divided by 3 gives 50; for two
        // resources at 100 and 50, it gives 75.
        Theme theme = Theme.Themes.getThemeFromId(context.getContentResolver(), mThemeId, false);
        if (theme != null) {
            Cursor c = Resources.getCursorFromParent(context.getContentResolver(), theme.mDbId);
            int total_progression = 0;
            int total_number = 0;
            try {
            if (c != null && c.moveToFirst()) {
                do {
                    total_number++;
                    // The progress column is read as text and parsed with Integer.valueOf.
                    total_progression += Integer.valueOf(c.getString(c.getColumnIndex(Resources.RESOURCES_PROGRESS)));
                } while (c.moveToNext());
                // total_number is at least 1 here because moveToFirst succeeded, so the division
                // never has a zero divisor.
                theme.updateProgress(context, total_progression / total_number);
            }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Counts documents whose type is none of "diaporama", "chapitre" or "quiz". It starts from the
     * list size and subtracts each excluded document; with onlyDownloaded set, documents not yet
     * downloaded are excluded too. For a downloaded pdf, a quiz and a video that is not
     * downloaded, the result is 2 without the flag and 1 with it. A null list gives 0.
     */
    public int getNumberOfDoc(boolean onlyDownloaded) {
        if (mDocumentsList != null) {
            int numberOfDoc = mDocumentsList.size();
            for (DownloadableDocument doc : mDocumentsList) {
                if (onlyDownloaded) {
                    if (!doc.mType.equals("diaporama") && !doc.mType.equals("chapitre")
                            && !doc.mType.equals("quiz") && doc.mDownloaded) {
                        continue;
                    }
                    numberOfDoc--;
                } else {
                    if (!doc.mType.equals("diaporama") && !doc.mType.equals("chapitre")
                            && !doc.mType.equals("quiz")) {
                        continue;
                    }
                    numberOfDoc--;
                }
            }
            return numberOfDoc;
        } else {
            return 0;
        }
    }


    /**
     * Walks from the resource to its theme, module and matiere, and returns true when either the
     * resource code or the matiere code contains "annale", ignoring case; a code of
     * "Annales-Maths" matches. Every link in that chain must exist, since each lookup result is
     * used directly.
     */
    public boolean isAnnale(Context context){
        Theme t = Theme.Themes.getThemeFromId(context.getContentResolver(), mThemeId, true);
        Module m = Module.Modules.getModuleFromId(context, t.mModuleId);
        Matiere matiere = Matiere.Matieres.getMatiereFromId(context,m.mMatiereId);
        return ((mCode.toLowerCase().contains("annale") || matiere.mCode.toLowerCase().contains("annale")));
    }

    /**
     * Follows the same chain as isAnnale one step further, to the parcours, and returns its
     * mForumEnabled flag; every link in the chain must likewise exist.
     */
    public boolean isForumEnabled(Context context) {
        Theme t = Theme.Themes.getThemeFromId(context.getContentResolver(), mThemeId, true);
        Module m = Module.Modules.getModuleFromId(context, t.mModuleId);
        Matiere matiere = Matiere.Matieres.getMatiereFromId(context,m.mMatiereId);
        Parcours parcours = Parcours.ParcoursM.getParcoursFromDBId(context, matiere.mParcoursId);
        return parcours.mForumEnabled;
    }

    /**
     * Returns the resource whose local row id equals resourceDbId, built from the first matching
     * row without its documents. It returns null when no row matches and shallRetry is false. An
     * empty id throws RuntimeException, and a null id throws NullPointerException at isEmpty.
     */
    public static Resource getResourceWithDbId(ContentResolver contentResolver, String resourceDbId, boolean shallRetry) {

        if (resourceDbId.isEmpty()){
            throw new RuntimeException("Resource - getResourceWithDbId() : resourceId cannot be empty");
        }

        Resource resource = null;

        Cursor c = contentResolver.query(Resources.CONTENT_URI, null, Resources.RESOURCES_DB_INDEX + " =? ",
                new String[]{resourceDbId},null
        );

        // The cursor is closed in finally, so it is released even if buildFromCursor throws.
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    resource = buildFromCursor(c);
                }
            } finally {
                c.close();
            }
        }

        // When nothing was found and shallRetry is set, the id, this method itself and the number
        // 20 are passed to UtilsKt.checkAndRetryGetDataFromDb, and its result is returned.
        if (resource == null && shallRetry){
            resource = UtilsKt.checkAndRetryGetDataFromDb(contentResolver,resourceDbId, Resource::getResourceWithDbId,20);
        }

        return resource;
    }

    /**
     * Works like getResourceWithDbId but matches on the resource id column; only the first
     * matching row is used.
     */
    public static Resource getResourceWithId(ContentResolver contentResolver, String resourceId, boolean shallRetry) {

        if (resourceId.isEmpty()){
            throw new RuntimeException("Resource - getResourceWithId() : resourceId cannot be empty");
        }

        Resource resource = null;

        Cursor c = contentResolver.query(Resources.CONTENT_URI, null, Resources.RESOURCES_ID + " =? ",
                new String[]{resourceId},null
        );

        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    resource = buildFromCursor(c);
                }
            } finally {
                c.close();
            }
        }

        if (resource == null && shallRetry){
            resource = UtilsKt.checkAndRetryGetDataFromDb(contentResolver,resourceId, Resource::getResourceWithId,20);
        }

        return resource;
    }

    /**
     * Works like getResourceWithId, but the row goes through Resources.buildFromCursorWithChild,
     * so the result also carries its documents list and a derived mType.
     */
    public static Resource getResourceByIdWithChild(ContentResolver contentResolver,String resourceId, boolean shallRetry){

        if (resourceId.isEmpty()){
            throw new RuntimeException("Resource - getResourceByIdWithChild() : resourceId cannot be empty");
        }

        Resource r = null;
        Cursor c = contentResolver.query(Resources.CONTENT_URI, null, Resources.RESOURCES_ID + " =? ",
                new String[]{resourceId},null
        );
        if (c != null) {
            try {
                if (c.getCount() > 0 && c.moveToFirst()) {
                    r = Resources.buildFromCursorWithChild(contentResolver, c);
                }
            } finally {
                c.close();
            }
        }

        if (r == null && shallRetry){
            r = UtilsKt.checkAndRetryGetDataFromDb(contentResolver,resourceId, Resource::getResourceByIdWithChild,20);
        }

        return r;
    }


    /**
     * Copies every column into a new Resource by column name; mDocumentsList stays empty and mType
     * stays -1. Every listed column must be in the cursor's projection.
     */
    public static Resource buildFromCursor(Cursor c) {
        Resource resource = new Resource();
        resource.mDbId = c.getString(c.getColumnIndex(Resources.RESOURCES_DB_INDEX));
        resource.mId = c.getString(c.getColumnIndex(Resources.RESOURCES_ID));
        resource.mThemeId = c.getString(c.getColumnIndex(Resources.RESOURCES_THEME_ID));
        resource.mCode = c.getString(c.getColumnIndex(Resources.RESOURCES_CODE));
        resource.mTitle = c.getString(c.getColumnIndex(Resources.RESOURCES_TITLE));
        resource.mDescription = c.getString(c.getColumnIndex(Resources.RESOURCES_DESCRIPTION));
        resource.mVersion = c.getString(c.getColumnIndex(Resources.RESOURCES_VERSION));
        resource.mCategoryCode = c.getString(c.getColumnIndex(Resources.RESOURCES_CATEGORY_CODE));
        resource.mOrder = c.getInt(c.getColumnIndex(Resources.RESOURCES_ORDER));
        resource.mLastOpenDate = c.getLong(c.getColumnIndex(Resources.RESOURCES_LAST_OPEN));
        resource.mProgress = c.getInt(c.getColumnIndex(Resources.RESOURCES_PROGRESS));
        resource.mVersionId = c.getString(c.getColumnIndex(Resources.RESOURCES_VERSION_ID));
        resource.mDuration = c.getInt(c.getColumnIndex(Resources.RESOURCES_DURATION));
        resource.mDifficulty = c.getInt(c.getColumnIndex(Resources.RESOURCES_DIFFICULTY));
        resource.mPriority = c.getString(c.getColumnIndex(Resources.RESOURCES_PRIORITY));
        resource.mAverageRating = c.getString(c.getColumnIndex(Resources.RESOURCES_AVERAGE_RATING));
        resource.mUserRating = c.getInt(c.getColumnIndex(Resources.RESOURCES_USER_RATING));
        // Only a stored value of exactly 1 counts as favourited, which matches what
        // getContentValues writes.
        resource.mIsFavorited = (c.getInt(c.getColumnIndex(Resources.RESOURCES_FAVORITED)) == 1);
        resource.mUniqueId = c.getString(c.getColumnIndex(Resources.RESOURCES_UNIQUE_ID));
        return resource;
    }

    /**
     * The double quotes are part of the column name that getColumnIndex looks up.
     */
    public static final String DELIMITER_RES = "\"DELIMITER\"";

    /**
     * Reads a resource from a cursor whose row carries a delimiter column. The column right after
     * it is taken as the resource's local row id, and when that column is null, no resource is
     * built and null is returned. The remaining fields are read by column name, as in
     * buildFromCursor.
     */
    public static Resource buildFromCursorWithDelimiter(Cursor c) {
        int dbIndexDelimiter = c.getColumnIndex(DELIMITER_RES) + 1;
        if (c.getString(dbIndexDelimiter) == null){
            return null;
        }
        Resource resource = new Resource();
        // Reads the same column again, the one already checked for null above.
        resource.mDbId = c.getString(c.getColumnIndex(DELIMITER_RES) + 1);
        resource.mId = c.getString(c.getColumnIndex(Resources.RESOURCES_ID));
        resource.mThemeId = c.getString(c.getColumnIndex(Resources.RESOURCES_THEME_ID));
        resource.mCode = c.getString(c.getColumnIndex(Resources.RESOURCES_CODE));
        resource.mTitle = c.getString(c.getColumnIndex(Resources.RESOURCES_TITLE));
        resource.mDescription = c.getString(c.getColumnIndex(Resources.RESOURCES_DESCRIPTION));
        resource.mVersion = c.getString(c.getColumnIndex(Resources.RESOURCES_VERSION));
        resource.mCategoryCode = c.getString(c.getColumnIndex(Resources.RESOURCES_CATEGORY_CODE));
        resource.mOrder = c.getInt(c.getColumnIndex(Resources.RESOURCES_ORDER));
        resource.mLastOpenDate = c.getLong(c.getColumnIndex(Resources.RESOURCES_LAST_OPEN));
        resource.mProgress = c.getInt(c.getColumnIndex(Resources.RESOURCES_PROGRESS));
        resource.mVersionId = c.getString(c.getColumnIndex(Resources.RESOURCES_VERSION_ID));
        resource.mDuration = c.getInt(c.getColumnIndex(Resources.RESOURCES_DURATION));
        resource.mDifficulty = c.getInt(c.getColumnIndex(Resources.RESOURCES_DIFFICULTY));
        resource.mPriority = c.getString(c.getColumnIndex(Resources.RESOURCES_PRIORITY));
        resource.mAverageRating = c.getString(c.getColumnIndex(Resources.RESOURCES_AVERAGE_RATING));
        resource.mUserRating = c.getInt(c.getColumnIndex(Resources.RESOURCES_USER_RATING));
        resource.mIsFavorited = (c.getInt(c.getColumnIndex(Resources.RESOURCES_FAVORITED)) == 1);
        resource.mUniqueId = c.getString(c.getColumnIndex(Resources.RESOURCES_UNIQUE_ID));
        return resource;
    }

    /**
     * Queries the documents stored under resource.mDbId and builds one DownloadableDocument per
     * row, reusing a single builder. Each document is appended to mDocumentsList, and the cursor
     * is closed. mType is derived only after that, since initDocumentsViewType depends on the full
     * list. The list is not cleared first, so calling this twice on one Resource lists every
     * document twice.
     */
    public static void buildResourceDocumentsList(ContentResolver contentResolver, Resource resource) {
        Cursor c = DownloadableDocument.DownloadableDocuments.getCursorFromParent(contentResolver, resource.mDbId);

        DownloadableDocumentBuilder d = new DownloadableDocumentBuilder();

        if (c.moveToFirst()) {
            do {
                resource.mDocumentsList.add(d.cursor(c).build());
            } while (c.moveToNext());
        }
        c.close();

        resource.initDocumentsViewType();
    }

    /**
     * True only for exactly three documents that include a diaporama, a video and a chapitre,
     * which with three entries means one of each; any other mix or count gives false.
     */
    public boolean hasDiaporamaVideoAndChapter() {
        boolean hasDiaporama = false;
        boolean hasVideo = false;
        boolean hasChapter = false;

        for (DownloadableDocument doc : mDocumentsList) {
            if (doc.mType.equals("diaporama")) {
                hasDiaporama = true;
            } else if (doc.mType.equals("video")) {
                hasVideo = true;
            } else if (doc.mType.equals("chapitre")) {
                hasChapter = true;
            }
        }

        return (hasChapter && hasDiaporama && hasVideo && (mDocumentsList.size() == 3));
    }

    /**
     * Returns at the first document whose type is "diaporama" or "quiz"; an empty list gives
     * false.
     */
    public boolean hasDiaporamaOrQuiz() {
        for (DownloadableDocument doc : mDocumentsList) {
            if (doc.mType.equals("diaporama")) {
                return true;
            } else if (doc.mType.equals("quiz")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Derives mType from mCategoryCode first and then from the documents. Category "Vidéos" takes
     * the first branch, "Exercices" the second, and every other category the third; a final pass
     * can then override the result for single-document resources. A document type that no branch
     * recognises leaves mType at its previous value. mCategoryCode must not be null.
     */
    private void initDocumentsViewType() {
        if (mDocumentsList != null) {
            if (mCategoryCode.equals("Vidéos")) {
                mType = VIEW_TYPE_VIDEO;
                // The last vimeo, jwplayer or rich-comptalia document in the list decides the
                // type; without any of them, mType stays VIEW_TYPE_VIDEO.
                for (DownloadableDocument doc : mDocumentsList) {
                    switch (doc.mType){
                        case "vimeo":
                            mType = VIEW_TYPE_VIMEO;
                            break;
                        case "jwplayer":
                            mType = VIEW_TYPE_JWPLAYER;
                            break;
                        case "rich-comptalia":
                            mType = VIEW_TYPE_RICHMEDIA;
                            break;
                    }
                }

                // The diaporama/video/chapitre trio restores VIEW_TYPE_VIDEO; otherwise any list
                // of two or more documents becomes VIEW_TYPE_CP, discarding the type chosen above.
                // So a single vimeo document yields VIEW_TYPE_VIMEO, while a vimeo plus a pdf
                // yields VIEW_TYPE_CP.
                if (hasDiaporamaVideoAndChapter()){
                    mType = VIEW_TYPE_VIDEO;
                }else{
                    if (mDocumentsList.size() > 1) {
                        mType = VIEW_TYPE_CP;
                    }
                }

            } else {
                // For exercises the first document decides. With more than one document and a
                // first document of type pdf, scholarvox, enonce or corrige, the result is
                // VIEW_TYPE_CP, while a lone pdf falls through to VIEW_TYPE_PDF. An empty list
                // leaves mType unchanged.
                if (mCategoryCode.equals("Exercices")) {
                    if (mDocumentsList.size() > 0) {
                        DownloadableDocument tmp = mDocumentsList.get(0);
                        if (mDocumentsList.size() > 1 && (tmp.mType.equals("pdf") || tmp.mType.equals("scholarvox") || tmp.mType.equals("enonce") || tmp.mType.equals("corrige"))) {
                            mType = VIEW_TYPE_CP;
                        } else if (tmp.mType.equals("opale")) {
                            mType = VIEW_TYPE_OPALE;
                        } else if (tmp.mType.equals("pdf")) {
                            mType = VIEW_TYPE_PDF;
                        } else if (tmp.mType.equals("epub")) {
                            mType = VIEW_TYPE_EPUB;
                        } else if (tmp.mType.equals("scholarvox")) {
                            mType = VIEW_TYPE_SCHOLARVOX;
                        } else if (tmp.mType.equals("quiz")) {
                            mType = VIEW_TYPE_QUIZ;
                        } else if (tmp.mType.equals("qcm_eval") || tmp.mType.equals("Evaluations")) {
                            mType = VIEW_TYPE_EVALUATION;
                        } else if (tmp.mType.equals("scorm")) {
                            mType = VIEW_TYPE_SCORM;
                        }
                    }
                } else {
                    if (mDocumentsList.size() > 0) {
                        // A lesson with exactly two documents opens as EPUB if either of them is
                        // an epub, and otherwise as PDF, whatever the other document's type is.
                        if (mDocumentsList.size() == 2 && mCategoryCode.equals("Leçons")) {
                            boolean isEpubAlone = false;
                            for (DownloadableDocument doc : mDocumentsList) {
                                if (doc.mType.equals("epub")) {
                                    isEpubAlone = true;
                                    mType = VIEW_TYPE_EPUB;
                                    break;
                                }
                            }
                            if (!isEpubAlone) {
                                mType = VIEW_TYPE_PDF;
                            }
                        } else {

                            // The view type follows the first document's type

                            switch (mDocumentsList.get(0).mType) {
                                // When there are several documents, the first one's type still
                                // decides, so a first msoffice, zip, wearelearning or
                                // onlineformapro document marks the whole resource
                                // VIEW_TYPE_UNHANDLED.
                                case "msoffice":
                                case "zip":
                                case "wearelearning":
                                case "onlineformapro":
                                    mType = VIEW_TYPE_UNHANDLED;
                                    break;
                                case "opale":
                                    mType = VIEW_TYPE_OPALE;
                                    break;
                                case "pdf":
                                    mType = VIEW_TYPE_PDF;
                                    break;
                                case "epub":
                                    mType = VIEW_TYPE_EPUB;
                                    break;
                                case "qcm_eval":
                                    mType = VIEW_TYPE_EVALUATION;
                                    break;
                                case "scholarvox":
                                    mType = VIEW_TYPE_SCHOLARVOX;
                                    break;
                                case "rosettastone":
                                    mType = VIEW_TYPE_ROSETTA;
                                    break;
                                case "vimeo":
                                    mType = VIEW_TYPE_VIMEO;
                                    break;
                                case "scorm":
                                    mType = VIEW_TYPE_SCORM;
                                    break;
                            }
                        }
                    }
                }
            }

            // Indicate the view type for mono-doc resources

            if (mDocumentsList.size() == 1) {
                // This runs after every category branch. A single msoffice, zip, wearelearning or
                // onlineformapro document therefore forces VIEW_TYPE_UNHANDLED even under "Vidéos"
                // or "Exercices", where the branches above chose VIEW_TYPE_VIDEO or left the
                // earlier value.
                switch (mDocumentsList.get(0).mType) {
                    case "msoffice":
                    case "zip":
                    case "wearelearning":
                    case "onlineformapro":
                        mType = VIEW_TYPE_UNHANDLED;
                        break;
                }
            }
        }
    }


    /**
     * Deletes every row of the resources table through the provider, with no selection.
     */
    public static void clearTable(Context context) {
        context.getContentResolver().delete(Resources.CONTENT_URI, null, null);
    }

    /**
     * Column names, content URI and static query helpers for the resources table; it cannot be
     * instantiated. The aliases in the first declaration repeat the column constants declared
     * further down, and qualifying them with Resources is what lets them refer to those later
     * constants.
     */
    public static final class Resources implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_resources", RESOURCE_ID = Resources.RESOURCES_ID, RESOURCE_THEME_ID = Resources.RESOURCES_THEME_ID,
                CODE = Resources.RESOURCES_CODE, TITLE = Resources.RESOURCES_TITLE, VERSION = Resources.RESOURCES_VERSION, CATEGORY_CODE = Resources.RESOURCES_CATEGORY_CODE,
                LAST_OPEN = Resources.RESOURCES_LAST_OPEN, DURATION = Resources.RESOURCES_DURATION, DIFFICULTY = Resources.RESOURCES_DIFFICULTY,
                PRIORITY = Resources.RESOURCES_PRIORITY, AVERAGE_RATING = Resources.RESOURCES_AVERAGE_RATING, USER_RATING = Resources.RESOURCES_USER_RATING,
                FAVORITED = Resources.RESOURCES_FAVORITED, UNIQUE_ID = Resources.RESOURCES_UNIQUE_ID, RESOURCE_ORDER = Resources.RESOURCES_ORDER,
                CHAMP_1 = Resources.RESOURCES_DESCRIPTION, COMPLETION = Resources.RESOURCES_PROGRESS, CHAMP_2 = Resources.RESOURCES_VERSION_ID;

        private Resources() {
        }

        /**
         * Inserts all of getContentValues as a new row.
         */
        public static void saveResourceInDb(ContentResolver contentResolver, Resource resource) {
            contentResolver.insert(Resources.CONTENT_URI, resource.getContentValues());
        }

        /**
         * Overwrites every column of the row whose _ID equals resource.mDbId, writing the same
         * value back into _ID.
         */
        public static void updateResourceInDb(ContentResolver contentResolver, Resource resource){
            contentResolver.update(Resources.CONTENT_URI,resource.getContentValues(), RESOURCES_DB_INDEX+" =?",new String[]{resource.mDbId});
        }

        /**
         * Returns the resources whose theme column equals id, sorted by category code and then by
         * order; the caller owns the cursor and must close it. updateProgress passes a theme's
         * local row id here.
         */
        public static Cursor getCursorFromParent(ContentResolver contentResolver, String id) {
            return contentResolver.query(Resources.CONTENT_URI, null, Resources.RESOURCES_THEME_ID + "=?", new String[]{id}, Resources.RESOURCES_CATEGORY_CODE + " " + "ASC," +
                    Resources.RESOURCES_ORDER + " " + "ASC", null);
        }

        /**
         * Unsorted lookup on the resource id; the caller must close the cursor.
         */
        public static Cursor getCursorFromId(ContentResolver contentResolver, String id) {
            return contentResolver.query(Resources.CONTENT_URI, null, Resources.RESOURCES_ID + "=?", new String[]{id}, null, null);
        }

        /**
         * Unsorted lookup on the local row id; the caller must close the cursor.
         */
        public static Cursor getCursorFromDbId(ContentResolver contentResolver, String id) {
            return contentResolver.query(Resources.CONTENT_URI, null, RESOURCES_DB_INDEX + "=?", new String[]{id}, null, null);
        }

        /**
         * Loader over the whole resources URI with the caller's projection and selection, and no
         * sort order.
         */
        public static CursorLoader getResourcesCursorLoader(Context context, String[] projection, String selectClause,
                                                            String[] selectArgs) {

            return new CursorLoader(context, CONTENT_URI, projection, selectClause, selectArgs, null);
        }

        /**
         * Concatenating with "" turns a null id into the text "null" rather than a null argument.
         */
        public static CursorLoader getCursorLoaderForResourceDbId(Context context, String resourceDBId) {
            return new CursorLoader(
                    context,
                    CONTENT_URI,
                    null,
                    RESOURCES_DB_INDEX + " =? ",
                    new String[]{"" + resourceDBId},
                    null
            );
        }

        /**
         * Loader form of getCursorFromId, matching on the resource id.
         */
        public static Loader<Cursor> getCursorLoaderForResourceId(Context context, String resourceID) {

            return new CursorLoader(context,
                    CONTENT_URI,
                    null,
                    RESOURCES_ID + " =? ",
                    new String[]{"" + resourceID},
                    null
            );
        }

        /**
         * With a null or empty sortOrder, rows come sorted by title, ascending. A non-empty
         * themeId replaces the caller's selection and arguments entirely with a match on that
         * theme; otherwise the caller's selection is used as given.
         */
        public static CursorLoader getResourceCursorLoaderFromParent(Context context, String[] projection,
                                                                     String selection, String[] selectionArgs,

                                                                     String themeId, String sortOrder) {

            if (sortOrder == null || sortOrder.isEmpty()) {
                sortOrder = RESOURCES_TITLE + " " + "ASC";
            }

            if (themeId != null && !themeId.isEmpty()) {
                selection = RESOURCES_THEME_ID + "=?";
                selectionArgs = new String[]{themeId};
            }

            return new CursorLoader(context, CONTENT_URI, projection, selection, selectionArgs,
                    sortOrder
            );
        }

        /**
         * Deletes the row whose _ID equals themesId.
         */
        public static void deleteResourceFromDb(ContentResolver contentResolver, String themesId){
            contentResolver.delete(CONTENT_URI,_ID+" = ?",new String[]{""+themesId});
        }

        /**
         * Converts each Resource with getContentValues into one array, in list order, and hands it
         * to the provider in a single bulkInsert call; an empty list sends an empty array.
         */
        public static void bulkInsert(Context context, ArrayList<Resource> moduleArray) {

            int resourcesNbToAdd = moduleArray.size();

            ContentValues[] valuesArray = new ContentValues[resourcesNbToAdd];

            // We add our resources into that array

            for (int i = 0; i < resourcesNbToAdd; i++) {
                Resource tmpRessource = moduleArray.get(i);

                valuesArray[i] = tmpRessource.getContentValues();
            }

            context.getContentResolver()
                    .bulkInsert(CONTENT_URI, valuesArray);
        }

        /**
         * The flat resource is built first because buildResourceDocumentsList needs its mDbId;
         * documents and mType are attached afterwards.
         */
        public static Resource buildFromCursorWithChild(ContentResolver contentResolver,Cursor c) {
            Resource resource = Resource.buildFromCursor(c);
            buildResourceDocumentsList(contentResolver,resource);
            return resource;
        }

        /**
         * MIME type for a directory of resource rows.
         */
        public static final String CONTENT_TYPE
                = "vnd.android.cursor.dir/vnd.jwei512.resources";

        /**
         * The local row id is the standard BaseColumns _ID column.
         */
        public static final String RESOURCES_DB_INDEX = BaseColumns._ID;

        /**
         * All resource-table queries, inserts, updates and deletes in this file go through this
         * URI.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_resources");

        public static final String RESOURCES_ID = "resource_id";

        public static final String RESOURCES_THEME_ID = "resource_theme_id";

        public static final String RESOURCES_CODE = "resource_code";

        public static final String RESOURCES_TITLE = "resource_title";

        public static final String RESOURCES_VERSION = "resource_version";

        public static final String RESOURCES_CATEGORY_CODE = "resource_category_code";

        /**
         * The description is stored in the column ressources_champ_1, which the CHAMP_1 alias also
         * names.
         */
        public static final String RESOURCES_DESCRIPTION = "ressources_champ_1";

        public static final String RESOURCES_ORDER = "resource_order";

        /**
         * Progress is stored in ressources_completion, which the COMPLETION alias also names.
         */
        public static final String RESOURCES_PROGRESS = "ressources_completion";

        /**
         * The version id is stored in ressources_champ_2, which the CHAMP_2 alias also names.
         */
        public static final String RESOURCES_VERSION_ID = "ressources_champ_2";

        public static final String RESOURCES_LAST_OPEN = "ressources_last_open";

        public static final String RESOURCES_DURATION = "ressources_duration";

        public static final String RESOURCES_DIFFICULTY = "ressources_difficulty";

        public static final String RESOURCES_PRIORITY = "ressources_priority";

        public static final String RESOURCES_AVERAGE_RATING = "ressources_average_rating";

        public static final String RESOURCES_USER_RATING = "ressources_user_rating";

        public static final String RESOURCES_FAVORITED = "ressources_favorited";

        public static final String RESOURCES_UNIQUE_ID = "ressources_unique_id";


    }
}
