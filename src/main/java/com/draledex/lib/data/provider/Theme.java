/*
 * Maps rows of the themes content provider table to Theme objects and back, and writes progress
 * and favorite counts back to those rows. Static helpers in Themes build queries and CursorLoaders
 * and turn cursor rows into Theme instances by column name. They also load each theme's Resource
 * list through the resource table, keyed by the theme's _id. Write methods update the theme row
 * first and then ask the owning Module to recompute its own values, so module state follows each
 * theme change. updateProgressAndResourceProgress also pushes the theme's percentage down to each
 * child resource row.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;

public class Theme {
    /**
     * These step codes are accepted by updateProgressAndResourceProgress, which maps them to the
     * percentages 0, 50 and 100, so they are not the values kept in mProgress.
     */
    public static final int PROGRESS_TODO = 0;
    public static final int PROGRESS_DOING = 1;
    public static final int PROGRESS_DONE = 2;

    public String mId = "";
    public String mModuleId = "";
    public String mCode = "";
    public String mTitle = "";
    private String mDuration = "";
    private String mVersion = "";
    public String mGoal = "";
    private String mAuthor = "";
    private String mModuleName = "";
    /**
     * Holds a percentage when set through updateProgressAndResourceProgress, but updateProgress
     * stores whatever number it is given.
     */
    public int mProgress = 0;
    public int mNbFavorites = 0;
    public String mUrlImage = "";
    public long mAvailabilityDate = 0L;
    public int mNumberOfDocs = 0;
    public int mOrder = 0;
    /**
     * Filled only by getThemeFromCursor when resources are requested; otherwise it stays an empty
     * list.
     */
    public ArrayList<Resource> mRessourcesList = new ArrayList<>();
    /**
     * This is the provider row _id and stays null unless read from a cursor. doGetThemeFromId and
     * the child resource lookups use this value, not mId.
     */
    public String mDbId;

    //region GETTERS

    public String getModuleId() {
        return mModuleId;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getAuthor() {
        return mAuthor;
    }

    //endregion

    public ContentValues getContentValues() {
        // Writes the same fifteen columns, _id included, that getThemeFromCursor reads, so a
        // stored row reads back into the same set of fields. mDbId is put even when null.
        ContentValues values = new ContentValues();

        values.put(Themes.THEMES_DB_INDEX, mDbId);
        values.put(Themes.THEMES_ID, mId);
        values.put(Themes.THEMES_MODULE_ID, mModuleId);
        values.put(Themes.THEMES_CODE, mCode);
        values.put(Themes.THEMES_TITLE, mTitle);
        values.put(Themes.THEMES_DURATION, mDuration);
        values.put(Themes.THEMES_VERSION, mVersion);
        values.put(Themes.THEMES_GOAL, mGoal);
        values.put(Themes.THEMES_AUTHOR, mAuthor);

        values.put(Themes.THEMES_URL_IMG, mUrlImage);
        values.put(Themes.THEMES_NUMBER_OF_DOCS, mNumberOfDocs);
        values.put(Themes.THEMES_ORDER, mOrder);
        values.put(Themes.THEMES_PROGRESS, mProgress);
        values.put(Themes.THEMES_AVAILABILITY_DATE, mAvailabilityDate);
        values.put(Themes.THEMES_NB_FAVORITES, mNbFavorites);

        return values;
    }


    //region UPDATE PROGRESS

    public void updateProgress(Context _context, int _completion) {
        // The value is stored as given, with no mapping from the PROGRESS_ codes. The row is
        // matched on theme_id, so every row sharing mId is updated.
        this.mProgress = _completion;
        ContentValues values = new ContentValues();
        values.put(Themes.THEMES_PROGRESS, mProgress);
        _context.getContentResolver().update(Themes.CONTENT_URI, values, Themes.THEMES_ID + " = ?", new String[]{mId});

        // Runs after the row update so that the module's recomputation reads the new theme value.
        Module module = Module.Modules.getModuleFromId(_context, this.mModuleId);
        module.updateModuleProgress(_context);
    }

    public void updateNbFavorites(Context _context, int nbFavorite, int _fav) {
        // nbFavorite is the new total stored on the row, while _fav is passed on unchanged to the
        // module.
        this.mNbFavorites = nbFavorite;
        ContentValues values = new ContentValues();
        values.put(Themes.THEMES_NB_FAVORITES, mNbFavorites);
        _context.getContentResolver().update(Themes.CONTENT_URI, values, Themes.THEMES_ID + " = ?", new String[]{mId});

        Module module = Module.Modules.getModuleFromId(_context, this.mModuleId);
        module.updateModuleNbFavorites(_context, _fav);
    }

    public void updateProgressAndResourceProgress(Context _context, int completion) {
        // Codes other than the three constants leave mProgress as it was, and the row is still
        // rewritten with that value. For example, PROGRESS_DOING stores 50.
        switch (completion) {
            case PROGRESS_TODO:
                this.mProgress = 0;
                break;
            case PROGRESS_DOING:
                this.mProgress = 50;
                break;
            case PROGRESS_DONE:
                this.mProgress = 100;
                break;
        }

        ContentValues values = new ContentValues();
        values.put(Themes.THEMES_PROGRESS, mProgress);
        _context.getContentResolver().update(Themes.CONTENT_URI, values, Themes.THEMES_ID + " = ?", new String[]{mId});

        // The module ids are read back from every row with this theme_id rather than taken from
        // mModuleId, so each module owning such a row recomputes its progress.
        Cursor modulesFromParent = _context.getContentResolver().query(Themes.CONTENT_URI, null, Themes.THEMES_ID + " = ?", new String[]{this.mId}, null);
        if (modulesFromParent != null) {
            while (modulesFromParent.moveToNext()) {
                Module module = Module.Modules.getModuleFromId(_context, modulesFromParent.getString(modulesFromParent.getColumnIndex(Themes.THEMES_MODULE_ID)));
                module.updateModuleProgress(_context);
            }

            modulesFromParent.close();
        }

        // Child resources are found by this theme's _id, and each one receives the same
        // percentage, for example 100 after PROGRESS_DONE.
        Cursor resourcesFromParent = Resource.Resources.getCursorFromParent(_context.getContentResolver(), mDbId);
        if (resourcesFromParent != null) {
            while (resourcesFromParent.moveToNext()) {
                ContentValues resourceContentValues = new ContentValues();

                resourceContentValues.put("ressources_completion", mProgress);

                String id = resourcesFromParent.getString(resourcesFromParent.getColumnIndex("resource_id"));

                // Each resource is updated by its resource_id, with one provider call per child
                // row.
                _context.getContentResolver().update(Resource.Resources.CONTENT_URI, resourceContentValues, "resource_id = ?", new String[]{id});
            }

            resourcesFromParent.close();
        }
    }


    //endregion

    //region CLASS THEMES HELPER
    public static final class Themes implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_themes", TABLE_NAME_JOIN = "table_themes_res_docs", THEME_ID = Themes.THEMES_ID, MODULE_ID = Themes.THEMES_MODULE_ID,
                THEME_CODE = Themes.THEMES_CODE, THEME_TITLE = Themes.THEMES_TITLE, THEME_DURATION = Themes.THEMES_DURATION, THEME_VERSION = Themes.THEMES_VERSION,
                THEME_GOAL = Themes.THEMES_GOAL, THEME_AUTHOR = Themes.THEMES_AUTHOR, CHAMP_1 = Themes.THEMES_AVAILABILITY_DATE, URL_IMG = Themes.THEMES_URL_IMG,
                NUMBER_DOCS = Themes.THEMES_NUMBER_OF_DOCS, OBJECTIFS = Themes.THEMES_OBJECTIFS, ORDER = Themes.THEMES_ORDER, COMPLETION = Themes.THEMES_PROGRESS,
                NB_FAV = Themes.THEMES_NB_FAVORITES, CHAMP_3 = Themes.THEMES_CHAMPS_3;

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.themes";
        /**
         * The plain table URI, used for queries, inserts, updates and deletes on theme rows.
         */
        public static final Uri CONTENT_URI = Uri
                .parse("content://com.draledex.schoolapp.data.Provider/table_themes");
        /**
         * The join URI; only getThemeCursorLoaderJoinOnChildren queries it.
         */
        public static final Uri CONTENT_URI_JOIN = Uri
                .parse("content://com.draledex.schoolapp.data.Provider/table_themes_res_docs");

        //region TABLE COLUMNS DEFINITION
        public static final String THEMES_DB_INDEX = BaseColumns._ID;
        public static final String THEMES_ID = "theme_id";
        public static final String THEMES_MODULE_ID = "theme_module_id";
        public static final String THEMES_CODE = "theme_code";
        public static final String THEMES_TITLE = "theme_title";
        public static final String THEMES_DURATION = "theme_duration";
        public static final String THEMES_VERSION = "theme_version";
        public static final String THEMES_GOAL = "theme_goal";
        public static final String THEMES_AUTHOR = "theme_author";

        public static final String THEMES_NUMBER_OF_DOCS = "theme_number_docs";
        public static final String THEMES_URL_IMG = "theme_url_img";
        public static final String THEMES_ORDER = "theme_order";
        public static final String THEMES_PROGRESS = "theme_completion";

        public static final String THEMES_NB_FAVORITES = "theme_nb_fav";
        /**
         * The availability date is stored as a long in the column that CHAMP_1 also names.
         */
        public static final String THEMES_AVAILABILITY_DATE = "theme_champ_1";


        public static final String THEMES_CHAMPS_3 = "theme_champ_3";

        public static final String THEMES_OBJECTIFS = "theme_objectifs";

        //endregion

        private Themes() {
        }

        /**
         * Matches on the _id column. Concatenating with an empty string turns a null id into the
         * text "null".
         */
        public static void deleteThemeFromDb(Context _context, String _id) {
            _context.getContentResolver().delete(CONTENT_URI, THEMES_DB_INDEX + " = ?", new String[]{_id + ""});
        }

        public static CursorLoader getThemeCursorLoaderFromParent(Context context,
                                                                  String[] projection, String selection, String[] selectionArgs,
                                                                  String parentId) {
            // A non-empty parentId replaces the caller's selection and selectionArgs with a
            // theme_module_id filter. A null or empty parentId uses them as given. Both branches
            // sort by theme_order ascending.
            if (parentId != null && !parentId.isEmpty()) {
                return new CursorLoader(context, CONTENT_URI, projection,
                        THEMES_MODULE_ID + "=?", new String[]{parentId},
                        THEMES_ORDER + " ASC");
            } else {
                return new CursorLoader(context, CONTENT_URI, projection,
                        selection, selectionArgs, THEMES_ORDER + " ASC");
            }
        }

        public static CursorLoader getThemeCursorLoaderJoinOnChildren(Context context,
                                                                      String[] projection,
                                                                      String selection, String[] selectionArgs) {
            // The sort column carries the prefix "themes.", so the provider's joined query has to
            // expose the theme table under that name for the ordering to resolve.
            return new CursorLoader(context, CONTENT_URI_JOIN, projection,
                    selection, selectionArgs, "themes." + THEMES_ORDER + " ASC");
        }

        public static Cursor getCursorFromParent(ContentResolver contentResolver,
                                                 String mDbId) {
            // The value is matched against theme_module_id whatever the parameter is called, so
            // this returns all themes of one module, unsorted. The caller must close the cursor.
            Cursor cursor = contentResolver.query(CONTENT_URI,
                    null, THEMES_MODULE_ID + "=?", new String[]{mDbId}, null, null);
            return cursor;
        }

        public static Theme getThemeFromId(ContentResolver _cr,
                                           String _themeId, boolean allowRetry) {
            // Always loads resources. When no row is found and allowRetry is true, the lookup goes
            // to checkAndRetryGetDataFromDb, with this same method passed as the callback.
            Theme tempTheme = doGetThemeFromId(_cr, _themeId, true);
            return tempTheme == null && allowRetry ? UtilsKt.checkAndRetryGetDataFromDb(_cr, _themeId, Themes::getThemeFromId, 20) : tempTheme;
        }

        public static Theme getThemeFromIdWithoutResources(ContentResolver _cr,
                                                           String _themeId,
                                                           boolean allowRetry) {
            // Follows the same path as getThemeFromId but skips the resource query, so
            // mRessourcesList stays empty.
            Theme tempTheme = doGetThemeFromId(_cr, _themeId, false);
            return tempTheme == null && allowRetry ? UtilsKt.checkAndRetryGetDataFromDb(_cr, _themeId, Themes::getThemeFromIdWithoutResources, 20) : tempTheme;
        }

        private static Theme doGetThemeFromId(ContentResolver _cr,
                                              String _themeId, boolean getRessources) {
            Theme tmpTheme = null;
            // Looks the row up by _id and maps only the first row, so the title ordering matters
            // only if several rows match. Returns null when the cursor is null or empty, and
            // closes the cursor in both outcomes.
            Cursor cursor = _cr.query(CONTENT_URI, null,
                    THEMES_DB_INDEX + "=?", new String[]{_themeId}, THEMES_TITLE + " ASC", null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    tmpTheme = getThemeFromCursor(_cr, cursor, getRessources);
                cursor.close();
            }
            return tmpTheme;
        }

        public static Theme getThemeFromCursor(ContentResolver contentResolver, Cursor cursor, boolean getRessources) {
            Theme tmpTheme = new Theme();

            // Fields are matched by column name, so any projection works. Columns left out keep
            // their defaults ("" or 0, null for mDbId), and unknown columns are ignored.
            for (int i = 0; i < cursor.getColumnCount(); ++i) {
                switch (cursor.getColumnName(i)) {
                    case THEMES_DB_INDEX:
                        tmpTheme.mDbId = cursor.getString(i);
                        break;
                    case THEMES_ID:
                        tmpTheme.mId = cursor.getString(i);
                        break;
                    case THEMES_MODULE_ID:
                        tmpTheme.mModuleId = cursor.getString(i);
                        break;
                    case THEMES_CODE:
                        tmpTheme.mCode = cursor.getString(i);
                        break;
                    case THEMES_TITLE:
                        tmpTheme.mTitle = cursor.getString(i);
                        break;
                    case THEMES_GOAL:
                        tmpTheme.mGoal = cursor.getString(i);
                        break;
                    case THEMES_DURATION:
                        tmpTheme.mDuration = cursor.getString(i);
                        break;
                    case THEMES_VERSION:
                        tmpTheme.mVersion = cursor.getString(i);
                        break;
                    case THEMES_AUTHOR:
                        tmpTheme.mAuthor = cursor.getString(i);
                        break;
                    case THEMES_URL_IMG:
                        tmpTheme.mUrlImage = cursor.getString(i);
                        break;
                    case THEMES_NUMBER_OF_DOCS:
                        tmpTheme.mNumberOfDocs = cursor.getInt(i);
                        break;
                    case THEMES_ORDER:
                        tmpTheme.mOrder = cursor.getInt(i);
                        break;
                    case THEMES_PROGRESS:
                        tmpTheme.mProgress = cursor.getInt(i);
                        break;
                    case THEMES_NB_FAVORITES:
                        tmpTheme.mNbFavorites = cursor.getInt(i);
                        break;
                    case THEMES_AVAILABILITY_DATE:
                        tmpTheme.mAvailabilityDate = cursor.getLong(i);
                        break;
                }
            }

            // Resources are keyed on mDbId, so this relies on the projection including _id.
            if (getRessources)
                tmpTheme.mRessourcesList = getAllResourceFromThemeId(contentResolver, tmpTheme.mDbId);

            return tmpTheme;
        }

        public static Theme getThemeFromCursorWithDelimiter(Cursor cursor) {
            Theme tmpTheme = new Theme();

            // Reads columns left to right and returns at the first one named "DELIMITER", quotes
            // included. Columns after that marker are never mapped, even if their names match
            // theme columns. Without the marker it behaves like getThemeFromCursor without the
            // resources.
            for (int i = 0; i < cursor.getColumnCount(); ++i) {
                switch (cursor.getColumnName(i)) {
                    case THEMES_DB_INDEX:
                        tmpTheme.mDbId = cursor.getString(i);
                        break;
                    case THEMES_ID:
                        tmpTheme.mId = cursor.getString(i);
                        break;
                    case THEMES_MODULE_ID:
                        tmpTheme.mModuleId = cursor.getString(i);
                        break;
                    case THEMES_CODE:
                        tmpTheme.mCode = cursor.getString(i);
                        break;
                    case THEMES_TITLE:
                        tmpTheme.mTitle = cursor.getString(i);
                        break;
                    case THEMES_GOAL:
                        tmpTheme.mGoal = cursor.getString(i);
                        break;
                    case THEMES_DURATION:
                        tmpTheme.mDuration = cursor.getString(i);
                        break;
                    case THEMES_VERSION:
                        tmpTheme.mVersion = cursor.getString(i);
                        break;
                    case THEMES_AUTHOR:
                        tmpTheme.mAuthor = cursor.getString(i);
                        break;
                    case THEMES_URL_IMG:
                        tmpTheme.mUrlImage = cursor.getString(i);
                        break;
                    case THEMES_NUMBER_OF_DOCS:
                        tmpTheme.mNumberOfDocs = cursor.getInt(i);
                        break;
                    case THEMES_ORDER:
                        tmpTheme.mOrder = cursor.getInt(i);
                        break;
                    case THEMES_PROGRESS:
                        tmpTheme.mProgress = cursor.getInt(i);
                        break;
                    case THEMES_NB_FAVORITES:
                        tmpTheme.mNbFavorites = cursor.getInt(i);
                        break;
                    case THEMES_AVAILABILITY_DATE:
                        tmpTheme.mAvailabilityDate = cursor.getLong(i);
                        break;
                    case "\"DELIMITER\"":
                        return tmpTheme;
                }
            }

            return tmpTheme;
        }

        private static ArrayList<Resource> getAllResourceFromThemeId(
                ContentResolver contentResolver,
                String themeId) {
            Resource tmpResource;
            ArrayList<Resource> tmpResources = new ArrayList<>();

            Cursor cursor = Resource.Resources.getCursorFromParent(contentResolver, themeId);
            // An already closed cursor is treated like no result and yields an empty list.
            if (cursor != null && !cursor.isClosed()) {
                try {
                    // Walks the rows by absolute position and skips a position that cannot be
                    // reached instead of ending the loop. The finally block closes the cursor even
                    // if buildFromCursor throws.
                    for (int i = 0, size = cursor.getCount(); i < size; ++i) {
                        if (cursor.moveToPosition(i)) {
                            tmpResource = Resource.buildFromCursor(cursor);
                            tmpResources.add(tmpResource);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            return tmpResources;
        }

        public static void bulkInsert(Context _context, ArrayList<Theme> _themes) {
            int size = _themes.size();
            // Builds one ContentValues per theme, in list order; an empty list sends a zero-length
            // array.
            ContentValues[] values = new ContentValues[size];
            for (int i = 0; i < size; ++i)
                values[i] = _themes.get(i).getContentValues();
            _context.getContentResolver().bulkInsert(CONTENT_URI, values);
        }

        public static void clearTable(Context _context) {
            // A null selection deletes every theme row.
            _context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }
    //endregion

}
