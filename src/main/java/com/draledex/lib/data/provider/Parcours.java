/*
 * Models one parcours row and maps it to and from the provider's table_parcours through a
 * ContentResolver. Objects are filled from a cursor row by matching each column name against the
 * ParcoursM constants, and written back with getContentValues, one at a time or in bulk, or by
 * updating only the completion or favourites column. The progress update reads the progress of
 * matiere rows whose parcours id matches mDbId, so mDbId must be set, usually by loading the
 * object from the table, before either update method is called. ParcoursM also builds
 * CursorLoaders over the table and over a fuller view, both sorted by title.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;

public class Parcours {

    /**
     * Value of the table's _id column; the progress lookup, both update methods and
     * getSpecialCursorLoader select rows by it.
     */
    public String  mDbId;
    /**
     * Stored in the parcours_champ_1 column and matched by getParcoursFromId, as opposed to mDbId
     * which is matched by getParcoursFromDBId.
     */
    public String  mId;
    public String  mCode = "";
    public String  mTitle = "";
    public String  mPromo = "";
    public String  mPromoId = "";
    private String mUrlIcon = "";
    public long    mBegenningDate;
    public long    mEndingDate;
    /**
     * Whole-number average of the matiere progress values, kept in the parcours_completion column.
     */
    public long    mProgress;
    /**
     * Running total changed by deltas in updateParcoursNbFavorites, so it must match the stored
     * value before a delta is applied.
     */
    public int     mNbFavorites = 0;
    public int     mParcoursOrder;
    /**
     * The XML file name, icon URL and demo flag are private and are set here only by the cursor
     * readers.
     */
    private String mFileXml = "";
    private boolean mDemo = false;
    public int     mNumberOfMatiere = 0;
    public int     mNumberOfModules = 0;
    public boolean mForumEnabled = false;

    // Progress of the parcours is the average progress of its matieres
    public void updateParcoursProgress(Context _ctext) {
        int                         _nbElts = 0;
        int                         _totalProgress = 0;
        // Reads one progress column for every matiere row linked to this parcours; mDbId is the
        // LIKE pattern, so it has no wildcards only when the id holds no % or _ characters.
        Cursor _busyInvoice = _ctext.getContentResolver().query(Matiere.Matieres.CONTENT_URI, new String[]{"matiere_progress"},
                "matiere_parcours_id LIKE ?", new String[]{mDbId}, null);
        if (null != _busyInvoice) {
            while (_busyInvoice.moveToNext()) {
                _nbElts++;
                // The projection names a single column, so index 0 is always matiere_progress.
                _totalProgress += _busyInvoice.getInt(0);
            }
            _busyInvoice.close();
        }

        // With no matieres, the method returns before dividing by zero, and both mProgress and the
        // stored completion keep their previous values.
        if (0 == _nbElts)
            return;

        // Integer division truncates: progress values 50, 75 and 80 give 205 / 3 = 68.
        mProgress       = _totalProgress / _nbElts;
        ContentValues updateMatValues = new ContentValues();
        updateMatValues.put(ParcoursM.PARCOURS_COMPLETION, mProgress);
        // Writes only the completion column of the row whose _id equals mDbId; the rest of the row
        // is left as stored.
        _ctext.getContentResolver().update(ParcoursM.CONTENT_URI, updateMatValues, ParcoursM.PARCOURS_DB_INDEX + " = ?", new String[]{mDbId});
    }

    /**
     * _fav is a delta that may be negative: a count of 3 with _fav = -1 becomes 2, and that total,
     * not the delta, overwrites the stored column.
     */
    public void updateParcoursNbFavorites(Context _ctext, int _fav) {
        mNbFavorites += _fav;

        ContentValues updateMatValues = new ContentValues();
        updateMatValues.put(ParcoursM.PARCOURS_NB_FAVORITES, mNbFavorites);
        _ctext.getContentResolver().update(ParcoursM.CONTENT_URI, updateMatValues, ParcoursM.PARCOURS_DB_INDEX + " = ?", new String[]{mDbId});

        Log.e("myTag", "updated Parcours");
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }


    /**
     * Builds a full row from every field, including _id taken from mDbId, for the single insert
     * and for bulkInsert.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ParcoursM.PARCOURS_DB_INDEX, mDbId);
        cv.put(ParcoursM.PARCOURS_ID, mId);
        cv.put(ParcoursM.PARCOURS_ORDER, mParcoursOrder);
        cv.put(ParcoursM.PARCOURS_CODE, mCode);
        cv.put(ParcoursM.PARCOURS_TITLE, mTitle);
        cv.put(ParcoursM.PARCOURS_XML_FILE, mFileXml);
        cv.put(ParcoursM.PARCOURS_BEGINNING_DATE, mBegenningDate);
        cv.put(ParcoursM.PARCOURS_ENDING_DATE, mEndingDate);
        // ContentValues keeps the demo and forum flags as Boolean values, and the cursor readers
        // below turn them back with Boolean.valueOf on the column text.
        cv.put(ParcoursM.PARCOURS_DEMO, mDemo);
        cv.put(ParcoursM.PARCOURS_URL_IMG, mUrlIcon);
        cv.put(ParcoursM.PARCOURS_NUMBER_MATIERE, mNumberOfMatiere);
        cv.put(ParcoursM.PARCOURS_NUMBER_MODULE, mNumberOfModules);
        cv.put(ParcoursM.PARCOURS_NUMBER_MODULE, mNumberOfModules);
        cv.put(ParcoursM.PARCOURS_PROMO, mPromo);
        cv.put(ParcoursM.PARCOURS_COMPLETION, mProgress);
        cv.put(ParcoursM.PARCOURS_PROMO_ID, mPromoId);
        cv.put(ParcoursM.PARCOURS_NB_FAVORITES, mNbFavorites);
        cv.put(ParcoursM.PARCOURS_FORUM_ENABLED, mForumEnabled);

        return (cv);
    }

    /**
     * Holds the table's column names, provider URIs and static helpers that move Parcours objects
     * in and out of the provider.
     */
    public static final class ParcoursM implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_parcours", PARCOURS_CHAMP_1 = ParcoursM.PARCOURS_ID, PARCOURS_CHAMP_2 = ParcoursM.PARCOURS_ORDER,
                PARCOURS_NMBR_MATIERES = ParcoursM.PARCOURS_NUMBER_MATIERE, PARCOURS_NMBR_MODULES = ParcoursM.PARCOURS_NUMBER_MODULE,
                PARCOURS_NB_FAV = ParcoursM.PARCOURS_NB_FAVORITES;

        // table_parcours de la database
        public static final String PARCOURS_DB_INDEX    = "_id";
        /**
         * PARCOURS_ID and PARCOURS_ORDER hold the same strings as the PARCOURS_CHAMP_1 and
         * PARCOURS_CHAMP_2 aliases above, so either name selects the same column.
         */
        public static final String PARCOURS_ID          = "parcours_champ_1";
        public static final String PARCOURS_ORDER       = "parcours_champ_2";
        public static final String PARCOURS_CODE        = "parcours_code";
        public static final String PARCOURS_TITLE       = "parcours_title";
        public static final String PARCOURS_XML_FILE    = "parcours_xml_file";
        public static final String PARCOURS_BEGINNING_DATE = "parcours_beginning_date";
        public static final String PARCOURS_ENDING_DATE = "parcours_ending_date";
        public static final String PARCOURS_COMPLETION  = "parcours_completion";
        public static final String PARCOURS_DEMO        = "parcours_demo";
        public static final String PARCOURS_URL_IMG     = "parcours_url_img";
        public static final String PARCOURS_NUMBER_MATIERE = "parcours_number_matieres";
        public static final String PARCOURS_NUMBER_MODULE = "parcours_number_modules";
        public static final String PARCOURS_PROMO        = "parcours_promo";
        public static final String PARCOURS_PROMO_ID     = "parcours_promo_id";
        public static final String PARCOURS_NB_FAVORITES = "parcours_nb_fav";
        public static final String PARCOURS_FORUM_ENABLED = "parcours_forum_enabled";

        /**
         * Only getSpecialCursorLoader queries this view URI; CONTENT_URI backs every other read
         * and write in this class.
         */
        public static final Uri    FULL_INFO_VIEW_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/projection_parcours_view");
        public static final Uri    CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_parcours");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.parcours";

        /**
         * Private constructor: the class only groups constants and static helpers and is never
         * instantiated.
         */
        private ParcoursM() { }


        /**
         * Inserts one row built by getContentValues for the given parcours.
         */
        public static void saveConversationInDb(Context _context, Parcours _parcours) {
            _context.getContentResolver().insert(CONTENT_URI, _parcours.getContentValues());
        }

        public static void deleteParcoursFromDb(Context _context, String mParcoursId) {
            // Deletes by _id; string concatenation turns a null id into the text "null" rather
            // than a null argument.
            _context.getContentResolver().delete(CONTENT_URI, PARCOURS_DB_INDEX + " = ?", new String[]{"" + mParcoursId});
        }

        public static CursorLoader getParcoursCursorLoader(Context _cxt, String[] projection, String selection, String[] selectionArgs) {

            // Passes the caller's projection and selection through unchanged and sorts by title, A
            // to Z.
            CursorLoader loader = new CursorLoader(_cxt, CONTENT_URI, projection, selection, selectionArgs, PARCOURS_TITLE + " ASC");
            return loader;
        }

        /**
         * Queries the view URI; a non-empty parcId replaces whatever selection and arguments the
         * caller passed.
         */
        public static CursorLoader getSpecialCursorLoader(Context _cxt, String[] projection, String selection, String[] selectionArgs, String parcId) {

            CursorLoader loader;
            // With a null or empty parcId, the caller's own selection and arguments are used as
            // given.
            if (null == parcId || parcId.isEmpty()) {
                loader = new CursorLoader(_cxt, FULL_INFO_VIEW_URI, projection, selection, selectionArgs, PARCOURS_TITLE + " ASC ");
            } else {
                // The caller's selection is dropped here and only the row whose _id equals parcId
                // is loaded.
                selection            = PARCOURS_DB_INDEX + " =? ";
                selectionArgs        = new String[] {parcId};
                loader = new CursorLoader(_cxt, FULL_INFO_VIEW_URI, projection, selection, selectionArgs, PARCOURS_TITLE + " ASC ");
            }
            return loader;
        }
        /*
         * Return every parcours stored in the table
         */
        public static ArrayList<Parcours> getAllParcours(Context _cxt) {
            ArrayList<Parcours> rslt = new ArrayList<>();

            Cursor cursor = _cxt.getContentResolver().query(CONTENT_URI,null,null,null,null, null);

            // A null cursor or one with no rows gives an empty list, never null.
            if (null == cursor) return (rslt);
            if (!cursor.moveToFirst()) {
                cursor.close();
                return (rslt);
            }
            // do/while, because moveToFirst has already placed the cursor on the first row; each
            // row is mapped by getParcoursFromCursor.
            do {
                rslt.add(getParcoursFromCursor(cursor));
            } while (cursor.moveToNext());
            cursor.close();
            return (rslt);
        }
        /**
         * Looks up a row by _id and fills a new Parcours from the first matching row; with no
         * match it returns a Parcours with only default field values, never null.
         */
        public static Parcours getParcoursFromDBId(Context _cxt, String id) {
            String  queryArgs[] = new String[]{id};
            String  selectionQuery = PARCOURS_DB_INDEX + "=?";

            Cursor c = _cxt.getContentResolver().query(CONTENT_URI, null, selectionQuery, queryArgs, null, null);

            Parcours parcours = new Parcours();
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // Columns are matched by name, so the column order does not matter and unknown
                    // columns fall through to default and are ignored.
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String colName = c.getColumnName(i);
                        switch (colName) {
                            case PARCOURS_DB_INDEX:
                                parcours.mDbId = c.getString(i);
                                break;
                            case PARCOURS_ID:
                                parcours.mId = c.getString(i);
                                break;
                            case PARCOURS_ORDER:
                                parcours.mParcoursOrder = c.getInt(i);
                                break;
                            case PARCOURS_CODE:
                                parcours.mCode = c.getString(i);
                                break;
                            case PARCOURS_XML_FILE:
                                parcours.mFileXml = c.getString(i);
                                break;
                            case PARCOURS_TITLE:
                                parcours.mTitle = c.getString(i);
                                break;
                            case PARCOURS_BEGINNING_DATE:
                                // The date and completion text is parsed with Long.valueOf, so
                                // these columns must hold numeric text; a null or non-numeric
                                // value throws NumberFormatException.
                                parcours.mBegenningDate = Long.valueOf(c.getString(i));
                                break;
                            case PARCOURS_ENDING_DATE:
                                parcours.mEndingDate = Long.valueOf(c.getString(i));
                                break;
                            case PARCOURS_COMPLETION:
                                parcours.mProgress = Long.valueOf(c.getString(i));
                                break;
                            case PARCOURS_NUMBER_MATIERE:
                                parcours.mNumberOfMatiere = c.getInt(i);
                                break;
                            case PARCOURS_NUMBER_MODULE:
                                parcours.mNumberOfModules = c.getInt(i);
                                break;
                            case PARCOURS_URL_IMG:
                                parcours.mUrlIcon = c.getString(i);
                                break;
                            case PARCOURS_PROMO:
                                parcours.mPromo = c.getString(i);
                                break;
                            case PARCOURS_PROMO_ID:
                                parcours.mPromoId = c.getString(i);
                                break;
                            case PARCOURS_DEMO:
                                // Boolean.valueOf gives true only for the text "true" in any
                                // letter case; any other text, or null, gives false.
                                parcours.mDemo = Boolean.valueOf(c.getString(i));
                                break;
                            case PARCOURS_FORUM_ENABLED:
                                parcours.mForumEnabled = Boolean.valueOf(c.getString(i));
                                break;
                            case PARCOURS_NB_FAVORITES:
                                parcours.mNbFavorites = c.getInt(i);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // The cursor is closed whether or not a row was found.
            if (null != c) {
                c.close();
            }
            return (parcours);
        }
        /*
         * Return the parcours matching the given parcours id, or an empty one
         */
        public static Parcours getParcoursFromId(Context _cxt, String id) {
            String  queryArgs[]     = new String[]{id};
            String selectionQuery   = PARCOURS_ID + "=?";

            Cursor c = _cxt.getContentResolver().query(CONTENT_URI, null, selectionQuery, queryArgs, null, null);

            Parcours parcours = new Parcours();
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst()) {
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        String colName = c.getColumnName(i);
                        switch (colName) {
                            case PARCOURS_DB_INDEX:
                                parcours.mDbId = c.getString(i);
                                break;
                            case PARCOURS_ID:
                                parcours.mId = c.getString(i);
                                break;
                            case PARCOURS_ORDER:
                                parcours.mParcoursOrder = c.getInt(i);
                                break;
                            case PARCOURS_CODE:
                                parcours.mCode = c.getString(i);
                                break;
                            case PARCOURS_XML_FILE:
                                parcours.mFileXml = c.getString(i);
                                break;
                            case PARCOURS_TITLE:
                                parcours.mTitle = c.getString(i);
                                break;
                            case PARCOURS_BEGINNING_DATE:
                                parcours.mBegenningDate = Long.valueOf(c.getString(i));
                                break;
                            case PARCOURS_ENDING_DATE:
                                parcours.mEndingDate = Long.valueOf(c.getString(i));
                                break;
                            case PARCOURS_NUMBER_MATIERE:
                                parcours.mNumberOfMatiere = c.getInt(i);
                                break;
                            case PARCOURS_NUMBER_MODULE:
                                parcours.mNumberOfModules = c.getInt(i);
                                break;
                            case PARCOURS_URL_IMG:
                                parcours.mUrlIcon = c.getString(i);
                                break;
                            case PARCOURS_PROMO:
                                parcours.mPromo = c.getString(i);
                                break;
                            case PARCOURS_PROMO_ID:
                                parcours.mPromoId = c.getString(i);
                                break;
                            case PARCOURS_COMPLETION:
                                // Unlike the lookup by _id, completion is read with getLong here
                                // rather than parsed from text.
                                parcours.mProgress = c.getLong(i);
                                break;
                            case PARCOURS_NB_FAVORITES:
                                parcours.mNbFavorites = c.getInt(i);
                                break;
                            case PARCOURS_DEMO:
                                parcours.mDemo = Boolean.valueOf(c.getString(i));
                                break;
                            case PARCOURS_FORUM_ENABLED:
                                parcours.mForumEnabled = Boolean.valueOf(c.getString(i));
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            if (null != c) {
                c.close();
            }
            return (parcours);
        }
        /**
         * Maps the cursor's current row into a new Parcours; the caller must have moved the cursor
         * onto a row, and the cursor is neither moved nor closed here.
         */
        public static Parcours getParcoursFromCursor(Cursor c) {
            Parcours parcours = new Parcours();
            for (int i = 0; i < c.getColumnCount(); i++) {
                String colName = c.getColumnName(i);
                switch (colName) {
                    case PARCOURS_DB_INDEX:
                        parcours.mDbId = c.getString(i);
                        break;
                    case PARCOURS_ID:
                        parcours.mId = c.getString(i);
                        break;
                    case PARCOURS_ORDER:
                        parcours.mParcoursOrder = c.getInt(i);
                        break;
                    case PARCOURS_CODE:
                        parcours.mCode = c.getString(i);
                        break;
                    case PARCOURS_XML_FILE:
                        parcours.mFileXml = c.getString(i);
                        break;
                    case PARCOURS_TITLE:
                        parcours.mTitle = c.getString(i);
                        break;
                    case PARCOURS_BEGINNING_DATE:
                        // Dates are parsed from text as in the lookups above, so a null date here
                        // throws as well.
                        parcours.mBegenningDate = Long.valueOf(c.getString(i));
                        break;
                    case PARCOURS_ENDING_DATE:
                        parcours.mEndingDate = Long.valueOf(c.getString(i));
                        break;
                    case PARCOURS_NUMBER_MATIERE:
                        parcours.mNumberOfMatiere = c.getInt(i);
                        break;
                    case PARCOURS_NUMBER_MODULE:
                        parcours.mNumberOfModules = c.getInt(i);
                        break;
                    case PARCOURS_URL_IMG:
                        parcours.mUrlIcon = c.getString(i);
                        break;
                    case PARCOURS_PROMO:
                        parcours.mPromo = c.getString(i);
                        break;
                    case PARCOURS_PROMO_ID:
                        parcours.mPromoId = c.getString(i);
                        break;
                    case PARCOURS_DEMO:
                        parcours.mDemo = Boolean.valueOf(c.getString(i));
                        break;
                    case PARCOURS_FORUM_ENABLED:
                        parcours.mForumEnabled = Boolean.valueOf(c.getString(i));
                        break;
                    case PARCOURS_COMPLETION:
                        parcours.mProgress = c.getLong(i);
                        break;
                    case PARCOURS_NB_FAVORITES:
                        parcours.mNbFavorites = c.getInt(i);
                        break;
                    default:
                        break;
                }
            }
            return (parcours);
        }

        public static void bulkInsert(Context context, ArrayList<Parcours> list_of_data) {
            // The array is the same size and order as the list; an empty list sends an empty array
            // in a single bulkInsert call.
            ContentValues[] inserts_Ctvalues = new ContentValues[list_of_data.size()];
            for (int i = 0; i < list_of_data.size(); i++) {
                inserts_Ctvalues[i] = list_of_data.get(i).getContentValues();
            }
            context.getContentResolver().bulkInsert(CONTENT_URI, inserts_Ctvalues);
        }

        public static void clearTable(Context _context) {
            // A null selection matches every row, so every stored parcours is removed.
            _context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }


}
