/*
 * Models a matiere row of the table_matieres content provider table and moves it between Java
 * fields, ContentValues and Cursor columns. The nested Matieres class holds the column names, the
 * URI and static helpers that insert, delete, query and load matieres through the ContentResolver,
 * and the private getContentValues feeds every insert. Two instance methods keep totals in step.
 * updateMatiereProgress averages the completion of the matiere's modules, and
 * updateMatiereNbFavorites applies a favourites delta. Each writes the matiere row keyed by its
 * _id and then asks the owning parcours to update. Both need mDbId and mParcoursId to be filled
 * first, which getMatiereFromId or getMatiereFromCursor do.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Matiere {

    /**
     * Row _id of this matiere as text. It stays null until the matiere is loaded from a cursor,
     * and it is the key both update methods match on.
     */
    public String mDbId;
    /**
     * Separate identifier stored in the matiere_id column, distinct from the _id row key above.
     */
    public String mId = "";
    /**
     * _id of the owning parcours. The update methods look up the parcours row by this value, and
     * the parent queries filter matiere_parcours_id on the same kind of value.
     */
    public String mParcoursId = "";
    public String mCode = "";
    /**
     * Read back with Long.valueOf on the column's text, so a null or non-numeric stored value
     * makes loading throw NumberFormatException.
     */
    public long mBeginingDate = 0;
    /**
     * Loaded with Boolean.valueOf on the column's text, which gives true only for the text "true"
     * in any letter case. Any other text, or null, gives false. mIsOptional is read the same way.
     */
    public boolean mOpened = false;
    public boolean mIsOptional = false;
    public String mTitle = "";
    public float mDuration = 0.0f;
    public String mUrlImg = "";
    /**
     * Private like mVersion: only the two loaders below fill it, and getContentValues writes it
     * out.
     */
    private String mAuthor = "";
    private String mVersion = "";
    public int mNumberOfModules = 0;
    public int mOrder = 0;
    /**
     * Integer average of the module completion values, recomputed by updateMatiereProgress.
     */
    public int mProgress = 0;
    /**
     * Running count. updateMatiereNbFavorites adds a signed delta to it rather than recounting.
     */
    public int mNbFavorites = 0;
    public String mDescription = "";
    /**
     * Kept in the matiere_champ_1 column, because MATIERES_PARCOURS_ORDER names that column.
     */
    public int mParcoursOrder = 0;

    /**
     * Recomputes mProgress from the module rows whose module_matiere_id matches mDbId and saves it
     * on this matiere's row. It then reloads each parcours row whose _id equals mParcoursId and
     * has it update its own progress. mDbId must be set, since it keys both the module query and
     * the update.
     */
    public void updateMatiereProgress(Context _context) {
        // récupère tous les modules qui ont pour id matiere l'id de la matiere
        Cursor results;
        int nbModules = 0;
        int moduleProgress = 0;
        // LIKE binds mDbId as the pattern and compares it as text. Only the module_completion
        // column is fetched, which is why it is read at index 0 below.
        results = _context.getContentResolver().query(Module.Modules.CONTENT_URI, new String[]{"module_completion"}, "module_matiere_id LIKE ?", new String[]{this.mDbId}, null);
        if (results != null ) {
            while (results.moveToNext()) {
                nbModules++;
                moduleProgress += results.getInt(0);
            }
            results.close();
        }
        // initialise le progres de la matiere (0 si aucun module)
        mProgress = nbModules > 0 ? moduleProgress / nbModules : 0;
        // met à jour le progres de la matiere au niveau de la bdd
        ContentValues cv = new ContentValues();
        // The progress saved here comes from integer division, which truncates. Completions 100,
        // 50 and 0 give 150 / 3 = 50, and 33 and 34 give 67 / 2 = 33. With no module rows, the
        // count guard gives 0 instead of dividing by zero.
        cv.put(Matieres.MATIERES_PROGRESS, mProgress);
        // Only the progress column of the row whose _id is mDbId changes; every other column keeps
        // its stored value.
        _context.getContentResolver().update(Matieres.CONTENT_URI, cv, Matieres.MATIERES_DB_INDEX + " = ?", new String[]{this.mDbId});
        // met à jour le progres dans le parcours
        results = _context.getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, "_id = ?", new String[]{this.mParcoursId}, null);
        if (results != null ) {
            while (results.moveToNext()) {
                // Each matching row is reloaded as a Parcours by its _id before it updates. The
                // matiere row has already been written by this point.
                Parcours.ParcoursM.getParcoursFromDBId(_context, results.getString(results.getColumnIndex("_id"))).updateParcoursProgress(_context);
            }
            results.close();
        }
    }

    /**
     * Adds _fav, a signed change such as +1 or -1, to the in-memory count and stores the new total
     * on this matiere's row. The stored value is overwritten with this object's total, so the
     * object must hold the current stored count beforehand or the stored total drifts.
     */
    public void updateMatiereNbFavorites(Context _context, int _fav) {
        this.mNbFavorites += _fav;
        // met à jour le nombre de favoris de la matiere au niveau de la bdd
        ContentValues cv = new ContentValues();
        cv.put(Matieres.MATIERES_NB_FAVORITES, this.mNbFavorites);
        _context.getContentResolver().update(Matieres.CONTENT_URI, cv, Matieres.MATIERES_DB_INDEX + " = ?", new String[]{this.mDbId});
        // met à jour le nombre de favoris dans le parcours
        Cursor results = _context.getContentResolver().query(Parcours.ParcoursM.CONTENT_URI, null, "_id = ?", new String[]{this.mParcoursId}, null);
        if (results != null ) {
            while (results.moveToNext()) {
                // Forwards only the delta, not this matiere's total. This runs once per parcours
                // row whose _id equals mParcoursId, and not at all when none matches.
                Parcours.ParcoursM.getParcoursFromDBId(_context, results.getString(results.getColumnIndex("_id"))).updateParcoursNbFavorites(_context, _fav);
            }
            results.close();
        }
    }

    /**
     * Column names, URI and static ContentResolver helpers for table_matieres. Short aliases such
     * as CHAMP_1 and NB_FAV hold the same column strings as the MATIERES_ constants, so either
     * name reaches the same column.
     */
    public static final class Matieres implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_matieres", PARCOURS_ID = Matieres.MATIERES_PARCOURS_ID, CODE = Matieres.MATIERES_CODE, TITLE = Matieres.MATIERES_TITLE,
                DURATION = Matieres.MATIERES_DURATION, URL_IMG = Matieres.MATIERES_URL_IMG, NBR_MODULES = Matieres.MATIERES_NUMBER_OF_MODULES,
                BEGINNING = Matieres.MATIERES_BEGINING, OPENED = Matieres.MATIERES_OPENED, OPTIONAL = Matieres.MATIERES_OPTIONAL, AUTHOR = Matieres.MATIERES_AUTHOR,
                VERSION = Matieres.MATIERES_VERSION, COMPLETION = Matieres.MATIERES_COMPLETION, COLOR = Matieres.MATIERES_COLOR, PROGRESS = Matieres.MATIERES_PROGRESS,
                DESCRIPTION = Matieres.MATIERES_DESCRIPTION, CHAMP_1 = Matieres.MATIERES_PARCOURS_ORDER, NB_FAV = Matieres.MATIERES_NB_FAVORITES,
                CHAMP_3 = Matieres.MATIERES_CHAMPS_3;

        private Matieres() {
        } // used to prevent instantiation

        public static final Uri CONTENT_URI = Uri
                .parse("content://com.draledex.schoolapp.data.Provider/table_matieres"); // table's URI
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.matieres"; //multiple rows

        public static final String MATIERES_DB_INDEX = "_id";
        public static final String MATIERES_ID = "matiere_id"; // pas _id
        public static final String MATIERES_PARCOURS_ID = "matiere_parcours_id";
        public static final String MATIERES_CODE = "matiere_code";
        public static final String MATIERES_BEGINING = "matiere_begining";
        public static final String MATIERES_OPENED = "matiere_opened";
        public static final String MATIERES_OPTIONAL = "matiere_optional";
        public static final String MATIERES_TITLE = "matiere_title";
        public static final String MATIERES_DURATION = "matiere_duration";
        public static final String MATIERES_URL_IMG = "matiere_url_img";
        public static final String MATIERES_AUTHOR = "matiere_author";
        public static final String MATIERES_VERSION = "matiere_version";
        public static final String MATIERES_NUMBER_OF_MODULES = "matiere_nbr_modules";
        public static final String MATIERES_COMPLETION = "matiere_completion";
        public static final String MATIERES_COLOR = "matiere_color";
        public static final String MATIERES_CHAMPS_3 = "matiere_champ_3";
        /**
         * Has no short alias above. getCursorFromParentOrderByOrder sorts on it and getMapIdOrder
         * reads it.
         */
        public static final String MATIERES_ORDER = "matiere_order";
        /**
         * The parcours order lives in the matiere_champ_1 column, the same column the CHAMP_1
         * alias names.
         */
        public static final String MATIERES_PARCOURS_ORDER = "matiere_champ_1";
        public static final String MATIERES_PROGRESS = "matiere_progress";
        public static final String MATIERES_NB_FAVORITES = "matiere_nb_fav";
        public static final String MATIERES_DESCRIPTION = "matiere_description";

        /**
         * Inserts one matiere built by getContentValues, including whatever _id value mDbId
         * currently holds.
         */
        public static void saveConversationInDb(Context _context, Matiere _matieres) {
            _context.getContentResolver().insert(Matieres.CONTENT_URI, _matieres.getContentValues());
        }

        /**
         * Deletes by _id. idMatiere+"" turns a null argument into the text "null" rather than
         * passing null.
         */
        public static void deleteMatiereFromDb(Context _context, String idMatiere) {
            _context.getContentResolver().delete(Matieres.CONTENT_URI, Matieres.MATIERES_DB_INDEX + " = ?", new String[] {idMatiere+""});
        }

        /**
         * Sorts by title ascending unless _sortOrder is given. A non-empty _id fully replaces the
         * caller's selection and selectionArgs with a matiere_parcours_id match, so those two
         * arguments only apply when _id is null or empty. For example, _id "4" gives selection
         * matiere_parcours_id=? with args {"4"}.
         */
        public static CursorLoader getMatiereCursorLoaderFromParent(Context context, final String[] projection, String selection, String[] selectionArgs, final String _id, String _sortOrder) {
            if (_sortOrder == null || _sortOrder.isEmpty())
                _sortOrder = MATIERES_TITLE + " ASC";
            if (_id != null && !_id.isEmpty()) {
                String[] pID = {_id};
                String selectionID = Matieres.MATIERES_PARCOURS_ID + "=?";
                return new CursorLoader(context, Matieres.CONTENT_URI, projection, selectionID, pID, _sortOrder);
            } else {
                return new CursorLoader(context, Matieres.CONTENT_URI, projection, selection, selectionArgs, _sortOrder);
            }
        }

        /**
         * Returns all columns of the matieres whose matiere_parcours_id equals _id, in the
         * provider's default order. The caller owns the cursor, which may be null, and must close
         * it.
         */
        public static Cursor getCursorFromParent(Context context, String _id) {
            String[] pID = {_id};
            String selection = Matieres.MATIERES_PARCOURS_ID + "=?";
            // The six-argument query form passes a null CancellationSignal.
            Cursor results = context.getContentResolver().query(Matieres.CONTENT_URI, null, selection, pID, null, null);
            return results;
        }

        /**
         * Same filter as getCursorFromParent but sorted by matiere_order; the caller closes the
         * returned cursor.
         */
        public static Cursor getCursorFromParentOrderByOrder(Context context, String _id) {
            String[] pID = {_id};
            String selection = Matieres.MATIERES_PARCOURS_ID + "=?";
            Cursor results = context.getContentResolver().query(Matieres.CONTENT_URI, null, selection, pID, MATIERES_ORDER, null);
            return results;
        }

        /**
         * Loads the row whose _id equals id into a new Matiere, reading only the first row. When
         * nothing matches, the result is still a non-null Matiere with default fields and a null
         * mDbId, so callers cannot test for absence by null.
         */
        public static Matiere getMatiereFromId(Context context, String id) {
            String[] pID = {id};
            String selection = Matieres.MATIERES_DB_INDEX + "=?";
            Cursor results = context.getContentResolver().query(Matieres.CONTENT_URI, null, selection, pID, Matieres.MATIERES_TITLE + " ASC", null);
            Matiere matiere = new Matiere();
            if (results != null && results.moveToFirst()) {
                // Columns are matched by name, so projection order does not matter. The
                // completion, color and champ_3 columns are passed over without being kept, and
                // unknown names are ignored.
                for (int i = 0; i < results.getColumnCount(); i++) {
                    switch (results.getColumnName(i)) {
                        case Matieres.MATIERES_AUTHOR:
                            matiere.mAuthor = results.getString(i);
                            break;
                        case Matieres.MATIERES_CODE:
                            matiere.mCode = results.getString(i);
                            break;
                        case Matieres.MATIERES_DB_INDEX:
                            matiere.mDbId = results.getString(i);
                            break;
                        case Matieres.MATIERES_ID:
                            matiere.mId = results.getString(i);
                            break;
                        case Matieres.MATIERES_PARCOURS_ID:
                            matiere.mParcoursId = results.getString(i);
                            break;
                        case Matieres.MATIERES_BEGINING:
                            matiere.mBeginingDate = Long.valueOf(results.getString(i));
                            break;
                        case Matieres.MATIERES_COMPLETION:
                            break;
                        case Matieres.MATIERES_COLOR:
                            break;
                        case Matieres.MATIERES_CHAMPS_3:
                            break;
                        case Matieres.MATIERES_OPENED:
                            matiere.mOpened = Boolean.valueOf(results.getString(i));
                            break;
                        case Matieres.MATIERES_OPTIONAL:
                            matiere.mIsOptional = Boolean.valueOf(results.getString(i));
                            break;
                        case Matieres.MATIERES_TITLE:
                            matiere.mTitle = results.getString(i);
                            break;
                        case Matieres.MATIERES_DURATION:
                            matiere.mDuration = results.getFloat(i);
                            break;
                        case Matieres.MATIERES_URL_IMG:
                            matiere.mUrlImg = results.getString(i);
                            break;
                        case Matieres.MATIERES_VERSION:
                            matiere.mVersion = results.getString(i);
                            break;
                        case Matieres.MATIERES_NUMBER_OF_MODULES:
                            matiere.mNumberOfModules = results.getInt(i);
                            break;
                        case Matieres.MATIERES_ORDER:
                            matiere.mOrder = results.getInt(i);
                            break;
                        case MATIERES_PROGRESS:
                            matiere.mProgress = results.getInt(i);
                            break;
                        case MATIERES_NB_FAVORITES:
                            matiere.mNbFavorites = results.getInt(i);
                            break;
                        case Matieres.MATIERES_DESCRIPTION:
                            matiere.mDescription = results.getString(i);
                            break;
                        case Matieres.MATIERES_PARCOURS_ORDER:
                            matiere.mParcoursOrder = results.getInt(i);
                            break;
                    }
                }
            }
            if (results != null) results.close();
            return matiere;
        }

        /**
         * Fills a Matiere from the cursor's current row without moving the cursor, so the caller
         * must position it first. The column mapping is the same as in getMatiereFromId.
         */
        public static Matiere getMatiereFromCursor(Cursor results) {
            Matiere matiere = new Matiere();
            for (int i = 0; i < results.getColumnCount(); i++) {
                switch (results.getColumnName(i)) {
                    case Matieres.MATIERES_AUTHOR:
                        matiere.mAuthor = results.getString(i);
                        break;
                    case Matieres.MATIERES_CODE:
                        matiere.mCode = results.getString(i);
                        break;
                    case Matieres.MATIERES_DB_INDEX:
                        matiere.mDbId = results.getString(i);
                        break;
                    case Matieres.MATIERES_ID:
                        matiere.mId = results.getString(i);
                        break;
                    case Matieres.MATIERES_PARCOURS_ID:
                        matiere.mParcoursId = results.getString(i);
                        break;
                    case Matieres.MATIERES_BEGINING:
                        matiere.mBeginingDate = Long.valueOf(results.getString(i));
                        break;
                    case Matieres.MATIERES_COMPLETION:
                        break;
                    case Matieres.MATIERES_COLOR:
                        break;
                    case Matieres.MATIERES_CHAMPS_3:
                        break;
                    case Matieres.MATIERES_OPENED:
                        matiere.mOpened = Boolean.valueOf(results.getString(i));
                        break;
                    case Matieres.MATIERES_OPTIONAL:
                        matiere.mIsOptional = Boolean.valueOf(results.getString(i));
                        break;
                    case Matieres.MATIERES_TITLE:
                        matiere.mTitle = results.getString(i);
                        break;
                    case Matieres.MATIERES_DURATION:
                        matiere.mDuration = results.getFloat(i);
                        break;
                    case Matieres.MATIERES_URL_IMG:
                        matiere.mUrlImg = results.getString(i);
                        break;
                    case Matieres.MATIERES_VERSION:
                        matiere.mVersion = results.getString(i);
                        break;
                    case Matieres.MATIERES_NUMBER_OF_MODULES:
                        matiere.mNumberOfModules = results.getInt(i);
                        break;
                    case Matieres.MATIERES_ORDER:
                        matiere.mOrder = results.getInt(i);
                        break;
                    case MATIERES_PROGRESS:
                        matiere.mProgress = results.getInt(i);
                        break;
                    case MATIERES_NB_FAVORITES:
                        matiere.mNbFavorites = results.getInt(i);
                        break;
                    case Matieres.MATIERES_DESCRIPTION:
                        matiere.mDescription = results.getString(i);
                        break;
                    case MATIERES_PARCOURS_ORDER:
                        matiere.mParcoursOrder = results.getInt(i);
                        break;
                }

            }
            // The caller's cursor is closed here, so it cannot be iterated any further after this
            // call.
            results.close();
            return matiere;
        }

        /**
         * Converts each Matiere with getContentValues into an array of the same size and inserts
         * them all in one bulkInsert call. An empty list sends an empty array.
         */
        public static void bulkInsert(Context _context, ArrayList<Matiere> _matiereArray) {
            int i = 0, iMax = _matiereArray.size();
            ContentValues[] cvs = new ContentValues[iMax];
            for (i = 0; i < iMax; i++) {
                cvs[i] = _matiereArray.get(i).getContentValues();
            }
            _context.getContentResolver().bulkInsert(CONTENT_URI, cvs);
        }

        /**
         * A null selection matches every row, so the whole matieres table is emptied.
         */
        public static void clearTable(Context _context){
            _context.getContentResolver().delete(Matieres.CONTENT_URI, null, null);
        }

        /**
         * Maps each row's _id text to its matiere_order as an Integer, using 0 when the order is
         * null or empty. A non-numeric order makes Integer.valueOf throw NumberFormatException. An
         * empty table or a null cursor gives an empty map.
         */
        public static HashMap<String, Integer> getMapIdOrder(Context _context) {
            HashMap<String, Integer> mapIdOrder = new HashMap<>();
            Cursor cursor = _context.getContentResolver().query(Matieres.CONTENT_URI, null, null, null, null);
            // moveToFirst guards the do-while, so an empty result never reads a row.
            if ( cursor != null && cursor.moveToFirst()) {
                do {
                    Integer order = (cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_ORDER)) != null && !cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_ORDER)).isEmpty())? Integer.valueOf(cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_ORDER))) : 0;
                    mapIdOrder.put(cursor.getString(cursor.getColumnIndex(Matieres.MATIERES_DB_INDEX)), order);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
            return mapIdOrder;
        }
    }

    /**
     * Builds the values for both insert paths, one entry per stored field. The completion, color
     * and champ_3 columns are never written here, and a null mDbId puts a null _id entry.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(Matieres.MATIERES_DB_INDEX, mDbId);
        cv.put(Matieres.MATIERES_ID, mId);
        cv.put(Matieres.MATIERES_PARCOURS_ID, mParcoursId);
        cv.put(Matieres.MATIERES_CODE, mCode);
        cv.put(Matieres.MATIERES_TITLE, mTitle);
        cv.put(Matieres.MATIERES_DURATION, mDuration);
        cv.put(Matieres.MATIERES_URL_IMG, mUrlImg);
        cv.put(Matieres.MATIERES_NUMBER_OF_MODULES, mNumberOfModules);
        cv.put(Matieres.MATIERES_BEGINING, mBeginingDate);
        cv.put(Matieres.MATIERES_OPENED, mOpened);
        cv.put(Matieres.MATIERES_OPTIONAL, mIsOptional);
        cv.put(Matieres.MATIERES_AUTHOR, mAuthor);
        cv.put(Matieres.MATIERES_VERSION, mVersion);
        cv.put(Matieres.MATIERES_ORDER, mOrder);
        cv.put(Matieres.MATIERES_PARCOURS_ORDER, mParcoursOrder);
        cv.put(Matieres.MATIERES_PROGRESS, mProgress);
        cv.put(Matieres.MATIERES_NB_FAVORITES, mNbFavorites);
        cv.put(Matieres.MATIERES_DESCRIPTION, this.mDescription);
        return cv;
    }
}
