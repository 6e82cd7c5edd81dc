/*
 * Module holds one row of the modules table as public fields and converts it to ContentValues for
 * insertion and back from a cursor row. The nested Modules class holds that table's column names,
 * its content URIs and static helpers that query, load, insert and delete through the
 * ContentResolver. The progress and favourite-count updates first write the module's own row, then
 * look up the parent Matiere row by mMatiereId and call that Matiere's matching update, so each
 * change moves up one level. Fields that no column fills keep the defaults declared here.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so a whole module can be passed as one object; every field is a String or a
 * primitive.
 */
public class Module implements Serializable
{
    public String mId = "";
    /**
     * Provider row id as a string, used as the selection argument in every update of this row. It
     * has no default, so it stays null until getModuleFromCursor fills it.
     */
    public String mDbId;
    public String mMatiereId = "";
    public String mCode = "";
    public String mTitle = "";
    public String mDuration = "";
    public int mNumberOfThemes;
    /**
     * Integer mean of the themes' completion values, computed in updateModuleProgress and stored
     * in the module_completion column.
     */
    public int mProgress = 0;
    public int mOrder;
    public int mNbFavorites = 0;
    /**
     * Begin and end dates are read from string columns and parsed as longs in getModuleFromCursor.
     */
    public long mBeginingDate;
    public long mEndingDate;
    public String mDescription = "";
    public String mUrlImg = "";
    /**
     * Long.MAX_VALUE means no date is known; it is also the fallback when the stored value will
     * not parse. It is stored in column module_champ_1.
     */
    public long mLowestThemeAvailabilityDate = Long.MAX_VALUE;
    public String mMatiereName = "";
    public int mResourceCount = 0;
    public String mVersion = "";

    /**
    * Get the module's title
    * @return mTitle
    */
    public String getmTitle() {
        return mTitle;
    }

    /**
    * Set the module's title
    * @param mTitle the title to set
    */
    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }



    /**
    * build a contentValues from a Module object
    * @return ContentValues
    */
    private ContentValues getContentValues()
    {
        // Puts mDbId under _ID, so the row id travels with the other values into bulkInsert. The
        // author and champ_3 columns are never written from here.
        ContentValues cv = new ContentValues();

        cv.put(Modules._ID,mDbId);
        cv.put(Modules.MODULES_ID,mId);
        cv.put(Modules.MODULES_MATIERE_ID,mMatiereId);
        cv.put(Modules.MODULES_MATIERE_NAME,mMatiereName);
        cv.put(Modules.MODULES_CODE,mCode);
        cv.put(Modules.MODULES_TITLE,mTitle);
        cv.put(Modules.MODULES_DURATION,mDuration);
        cv.put(Modules.MODULES_BEGIN,mBeginingDate);
        cv.put(Modules.MODULES_END,mEndingDate);
        cv.put(Modules.MODULES_URL_IMG,mUrlImg);
        cv.put(Modules.MODULES_NBR_THEMES,mNumberOfThemes);
        cv.put(Modules.MODULES_RESOURCE_COUNT,mResourceCount);
        cv.put(Modules.MODULES_LOWEST_THEME_AVAILABILITY_DATE,mLowestThemeAvailabilityDate);
        cv.put(Modules.MODULES_PROGRESS,mProgress);
        cv.put(Modules.MODULES_DESCRIPTION,mDescription);
        cv.put(Modules.MODULES_ORDER,mOrder);
        cv.put(Modules.MODULES_VERSION,mVersion);
        cv.put(Modules.MODULES_NB_FAVORITES,mNbFavorites);

        return cv;
    }



    /**
     * Update a module's progress (mean of all its themes' completion)
     * @param c application's context
     */
    public void updateModuleProgress(Context c) {
        // The sum and count give an integer mean. For example, completions 40, 55 and 100 give 195
        // / 3 = 65, and 50 and 51 give 101 / 2 = 50, because the division drops the remainder.
        int mSumCompletion = 0;
        int mNumberOfChilds = 0;
        Cursor cursor = Theme.Themes.getCursorFromParent(c.getContentResolver(), mDbId);
        if (cursor != null) {
            // The column index is looked up once before the loop. Each value is read as a string
            // and parsed, so a null or non-numeric completion throws out of this method before
            // anything is written.
            int columnIndexCompletion = cursor.getColumnIndex("theme_completion");
            while(cursor.moveToNext()) {
                String valueCompletion = cursor.getString(columnIndexCompletion);
                int completionValue = Integer.valueOf(valueCompletion);
                mSumCompletion += completionValue;
                mNumberOfChilds++;
            }
            // The cursor is closed before the update, and the stored value is replaced only when
            // the theme cursor was non-null.
            cursor.close();
            // a module without themes has no progress
            mProgress = mNumberOfChilds > 0 ? mSumCompletion / mNumberOfChilds : 0;
            // update DB
            ContentValues cv = new ContentValues();
            cv.put(Modules.MODULES_PROGRESS,mProgress);
            // Matches the row by _id against mDbId, not by module_id.
            c.getContentResolver().update(Modules.CONTENT_URI, cv, Modules._ID + " = ?", new String[]{mDbId});
        }
        // update parent
        Cursor cursor2 = c.getContentResolver().query(Matiere.Matieres.CONTENT_URI,null,"_id = ?", new String[]{mMatiereId},null);
        if(cursor2!=null)
        {
            while(cursor2.moveToNext())
            {
                String matiereId = cursor2.getString(cursor2.getColumnIndex("_id"));
                // Each matching parent row is reloaded as a Matiere by its id, and that object
                // recomputes its own progress.
                Matiere.Matieres.getMatiereFromId(c,matiereId).updateMatiereProgress(c);
            }
            cursor2.close();
        }
    }

    /**
     * Update a module's nb favorites
     * @param c application's context
     * @param fav value to add/subtract
     */
    public void updateModuleNbFavorites(Context c, int fav)
    {
        // fav is a signed delta, so 3 + (-1) gives 2. No lower bound is applied, and the base is
        // this object's in-memory count rather than the value in the database.
        mNbFavorites = mNbFavorites + fav;

        // update module nb fav
        ContentValues cv = new ContentValues();
        cv.put(Modules.MODULES_NB_FAVORITES,mNbFavorites);
        // Writes the new total to the row whose _id equals mDbId.
        c.getContentResolver().update(Modules.CONTENT_URI, cv, Modules._ID + " = ?", new String[]{mDbId});
        // update matiere nb fav
        Cursor cursor = c.getContentResolver().query(Matiere.Matieres.CONTENT_URI,null,"_id = ?", new String[]{mMatiereId},null);
        if(cursor!=null)
        {
            while(cursor.moveToNext())
            {
                String matiereId = cursor.getString(cursor.getColumnIndex("_id"));
                // The parent receives the same delta, not the module's new total, so each level
                // adds fav once.
                Matiere.Matieres.getMatiereFromId(c,matiereId).updateMatiereNbFavorites(c,fav);
            }
            cursor.close();
        }
    }

    /**
     * BaseColumns supplies _ID as "_id", the same text as MODULES_DB_INDEX. Both are used here as
     * the row-id column.
     */
    public static final class Modules implements BaseColumns
    {
        /**
         * The private constructor keeps the class from being instantiated, since it only groups
         * constants and static helpers.
         */
        private Modules(){};
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_modules", MODULE_ID = Modules.MODULES_ID, MATIERE_ID = Modules.MODULES_MATIERE_ID, MATIERE_NAME = Modules.MODULES_MATIERE_NAME,
                CODE = Modules.MODULES_CODE, TITLE = Modules.MODULES_TITLE, DURATION = Modules.MODULES_DURATION, URL_IMG = Modules.MODULES_URL_IMG,
                VERSION = Modules.MODULES_VERSION, ORDER = Modules.MODULES_ORDER, NBR_THEMES = Modules.MODULES_NBR_THEMES, DESCRIPTION = Modules.MODULES_DESCRIPTION,
                BEGINNING_DATE = Modules.MODULES_BEGIN, ENDING_DATE = Modules.MODULES_END, AUTEUR = Modules.MODULES_AUTHOR, CHAMP_1 = Modules.MODULES_LOWEST_THEME_AVAILABILITY_DATE,
                COMPLETION = Modules.MODULES_PROGRESS, NB_FAV = Modules.MODULES_NB_FAVORITES, MODULE_RESOURCE_COUNT = Modules.MODULES_RESOURCE_COUNT,
                CHAMP_3 = Modules.MODULES_CHAMPS_3;
        /**
         * The alias block above refers to these constants by qualified name before they are
         * declared, which Java allows. Because they are compile-time constants, the aliases get
         * these strings and not null.
         */
        public static final String MODULES_AUTHOR = "module_auteur";
        public static final String MODULES_CHAMPS_3 = "module_champ_3";
        public static final String MODULES_BEGIN = "module_begining_date";
        public static final String MODULES_CODE = "module_code";
        public static final String MODULES_DB_INDEX = "_id";
        public static final String MODULES_DESCRIPTION = "module_description";
        public static final String MODULES_DURATION = "module_duration";
        public static final String MODULES_END = "module_ending_date";
        public static final String MODULES_ID = "module_id";
        public static final String MODULES_MATIERE_ID = "module_matiere_id";
        public static final String MODULES_MATIERE_NAME = "module_matiere_name";
        public static final String MODULES_NBR_THEMES = "module_nbr_themes";
        public static final String MODULES_PROGRESS = "module_completion";
        public static final String MODULES_TITLE = "module_title";
        public static final String MODULES_URL_IMG = "module_url_img";
        /**
         * Column module_champ_1 holds the lowest theme availability date and is also exposed as
         * CHAMP_1.
         */
        public static final String MODULES_LOWEST_THEME_AVAILABILITY_DATE = "module_champ_1";
        public static final String MODULES_ORDER = "module_order";
        public static final String MODULES_RESOURCE_COUNT = "module_resource_count";
        public static final String MODULES_VERSION = "module_version";
        public static final String MODULES_NB_FAVORITES = "module_nb_fav";


        //-----------------------------------------------------------------------------------------

        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_modules");
        
        public static final Uri COUNT_TOTAL_MODULE_FOR_SPECIFIED_PARCOURS = Uri.parse("content://com.draledex.schoolapp.data.Provider/projection_module_count");

        //----------------------------------------------------------------------------------------

        public static void deleteModuleFromDb(Context c, String moduleId) {
            // Deletes by the provider _id, not by module_id. The "" + prefix turns a null id into
            // the text "null".
            c.getContentResolver().delete(Modules.CONTENT_URI, Modules.MODULES_DB_INDEX + " = ?", new String[]{"" + moduleId});
        }
        /**
         * Gets the cursor of modules from their parent matiere.
         */
        // get cursor
        public static Cursor getCursorFromParent(Context c, String parentId) {
            // Returns rows in the provider's default order; the ordered variant below sorts by
            // module_order with no direction, which SQL treats as ascending.
            return c.getContentResolver().query(CONTENT_URI, null, MODULES_MATIERE_ID + "=?", new String[]{parentId}, null);
        }

        public static Cursor getCursorFromParentOrderByOrder(Context c, String parentId) {
            return c.getContentResolver().query(CONTENT_URI, null, MODULES_MATIERE_ID + "=?", new String[]{parentId}, MODULES_ORDER);
        }

        // get cursorLoader
        public static CursorLoader getModuleCursorLoaderFromParent(Context context, String[] projection, String selection, String[] selArgs, String parentId, String order) {
            // A null order falls back to ascending module_order.
            if (order == null) {
                order = Modules.MODULES_ORDER + " ASC";
            }
            // A non-empty parentId replaces the caller's selection and selArgs completely. Only a
            // null or empty parentId lets them through.
            if (parentId != null && !parentId.isEmpty()) {
                return new CursorLoader(context, Modules.CONTENT_URI, projection, Modules.MODULES_MATIERE_ID + "=?", new String[]{parentId}, order);
            } else {
                return new CursorLoader(context, Modules.CONTENT_URI, projection, selection, selArgs, order);
            }
        }

        /**
         * Returns a module which corresponds to the given id
         * If the module was not found, the returned value is a void module
         */
        public static Module getModuleFromId(Context c, String moduleId) {

            String order = Modules.MODULES_ORDER + " ASC";

            // Uses the six-argument query overload with a null cancellation signal and matches on
            // _id. The sort order cannot change which row comes first when at most one row has
            // that id.
            Cursor cursor = c.getContentResolver().query(CONTENT_URI,
                    null,
                    Modules._ID + " = ?",
                    new String[]{moduleId},
                    order,
                    null);

            // Returned unchanged when no row matches, so callers get empty strings, zero counts, a
            // null mDbId and Long.MAX_VALUE instead of null.
            Module moduleObject = new Module();

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    moduleObject = getModuleFromCursor(cursor);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return moduleObject;
        }

        /**
         * Returns an object module from the current row of a cursor
         */
        public static Module getModuleFromCursor(Cursor cursor) {
            Module moduleObject = new Module();
            // Fields are matched by column name rather than position, so any projection works.
            // Columns that are not listed, such as author or champ_3, are ignored, and missing
            // columns leave the defaults.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getColumnName(i)) {
                    case Modules._ID:
                        moduleObject.mDbId = cursor.getString(i);
                        break;
                    case Modules.MODULES_ID:
                        moduleObject.mId = cursor.getString(i);
                        break;
                    case Modules.MODULES_CODE:
                        moduleObject.mCode = cursor.getString(i);
                        break;
                    case Modules.MODULES_MATIERE_ID:
                        moduleObject.mMatiereId = cursor.getString(i);
                        break;
                    case Modules.MODULES_MATIERE_NAME:
                        moduleObject.mMatiereName = cursor.getString(i);
                        break;
                    case Modules.MODULES_TITLE:
                        moduleObject.mTitle = cursor.getString(i);
                        break;
                    case Modules.MODULES_DURATION:
                        moduleObject.mDuration = cursor.getString(i);
                        break;
                    case Modules.MODULES_BEGIN:
                        // A null or non-numeric date string throws here, unlike the availability
                        // date below, which falls back.
                        moduleObject.mBeginingDate = Long.valueOf(cursor.getString(i));
                        break;
                    case Modules.MODULES_END:
                        moduleObject.mEndingDate = Long.valueOf(cursor.getString(i));
                        break;
                    case Modules.MODULES_PROGRESS:
                        moduleObject.mProgress = cursor.getInt(i);
                        break;
                    case Modules.MODULES_NBR_THEMES:
                        moduleObject.mNumberOfThemes = cursor.getInt(i);
                        break;
                    case Modules.MODULES_URL_IMG:
                        moduleObject.mUrlImg = cursor.getString(i);
                        break;
                    case Modules.MODULES_LOWEST_THEME_AVAILABILITY_DATE:
                        // An unparsable or null value becomes Long.MAX_VALUE instead of failing
                        // the whole row.
                        try {
                            moduleObject.mLowestThemeAvailabilityDate = Long.valueOf(cursor.getString(i));
                        } catch (Exception e) {
                            moduleObject.mLowestThemeAvailabilityDate = Long.MAX_VALUE;
                        }
                        break;
                    case Modules.MODULES_DESCRIPTION:
                        moduleObject.mDescription = cursor.getString(i);
                        break;
                    case Modules.MODULES_ORDER:
                        moduleObject.mOrder = cursor.getInt(i);
                        break;
                    case Modules.MODULES_RESOURCE_COUNT:
                        moduleObject.mResourceCount = cursor.getInt(i);
                        break;
                    case Modules.MODULES_NB_FAVORITES:
                        moduleObject.mNbFavorites = cursor.getInt(i);
                        break;
                }
            }
            return moduleObject;
        }

        /**
         * Converts each module with getContentValues and sends every row in one provider call. An
         * empty list sends an empty array.
         */
        public static void bulkInsert(Context c, ArrayList<com.draledex.lib.data.provider.Module> al) {
            int nbModule = al.size();
            ContentValues[] cv = new ContentValues[nbModule];
            for (int i = 0; i < nbModule; i++) {
                cv[i] = al.get(i).getContentValues();
            }
            c.getContentResolver().bulkInsert(CONTENT_URI, cv);
        }


        public static void clearTable(Context c) {
            // A null selection deletes every row in the modules table.
            c .getContentResolver().delete(CONTENT_URI, null, null);
        }

        public static Cursor getAllModulesCursor(Context context)
        {
            return context.getContentResolver().query(CONTENT_URI, null, null, null, null);
        }

        public static List<Module> getAllModules(Context context)
        {
            List<Module> res = new ArrayList<Module>();

            Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);

            if (cursor != null)
            {
                // moveToFirst guards the do/while, so an empty cursor gives an empty list. Rows
                // come in the provider's default order.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        Module module = getModuleFromCursor(cursor);
                        res.add(module);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return res;
        }

        /**
         * MIME type for a directory of module rows, as the vnd.android.cursor.dir prefix marks.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.modules";
    }
}
