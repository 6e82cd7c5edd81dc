/*
 * Models a promotion that Gson reads from JSON and that is stored in the provider's
 * table_promotions. Each JSON field may come under several key names. Lists of promotions are
 * turned into ContentValues arrays for insertion, and rows are read back by matching column names.
 * The Promotions class holds the column names, the URI and static query helpers.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class Promotion implements Serializable {

    @SerializedName("promotionId")
    @Expose
    public Integer mPromotionId;

    /**
     * Gson fills mName from the key "mName", "promotion" or "libelle", whichever the JSON
     * contains.
     */
    @SerializedName(value = "mName", alternate = {"promotion", "libelle"})
    @Expose
    public String  mName;

    @SerializedName(value = "mParcoursName", alternate = {"parcours", "titreParcours"})
    @Expose
    public String  mParcoursName;

    @SerializedName("codeParcours")
    @Expose
    public String  mParcoursCode;

    @SerializedName("session")
    @Expose
    public String  mSession;
    /**
     * Has no Gson annotations; it is set only from the table's _id column when a row is read back.
     */
    public String  mDbId;

    public Promotion() {
    }

    /**
     * The third argument, mPromoName, is stored in mParcoursName.
     */
    public Promotion(Integer mPromotionId, String mName, String mPromoName, String mParcCode, String mSession) {
        this.mPromotionId = mPromotionId;
        this.mName = mName;
        this.mParcoursName = mPromoName;
        this.mParcoursCode = mParcCode;
        this.mSession = mSession;
    }

    /**
     * Leaves out mDbId, so the _id of an inserted row is not set from this object; a null parcours
     * code is stored as an empty string.
     */
    private ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put(Promotions.PROMO_ID,          mPromotionId);
        cv.put(Promotions.PROMO_NAME,        mName);
        cv.put(Promotions.PROMO_PARCOURS_NAME,   mParcoursName);
        cv.put(Promotions.PROMO_CODE_PARCOURS,   mParcoursCode != null ? mParcoursCode : "");
        cv.put(Promotions.PROMO_SESSION,     mSession);
        return (cv);
    }

    /**
     * Keeps the list's iteration order, so element i of the result comes from the i-th promotion;
     * an empty list gives an empty array.
     */
    static public ContentValues[] getContentValuesFromListPromo(List<Promotion> promos) {
        ContentValues a_Ctvalues[] = new ContentValues[promos.size()];
        Iterator<Promotion> iterator = promos.iterator();
        int             idx=0;
        while (iterator.hasNext()) {
            a_Ctvalues[idx] = iterator.next().getContentValues();
            idx++;
        }
        return (a_Ctvalues);
    }


    public static final class Promotions implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_promotions";


        public static final String PROMO_DB_INDEX   = "_id";
        public static final String PROMO_ID = "promo_id";
        public static final String PROMO_NAME = "promo_name";
        public static final String PROMO_PARCOURS_NAME = "promo_parcours_name";
        public static final String PROMO_CODE_PARCOURS = "promo_code_parcours";
        public static final String PROMO_SESSION = "promo_session";


        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_promotions");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.Promotions";

        public static CursorLoader getCursorLoader(Context _context, String[] _projection, String _selection, String[] _selectionArgs) {
            return new CursorLoader(_context, CONTENT_URI, _projection, _selection, _selectionArgs, PROMO_NAME + " ASC ");
        }

        /**
         * Returns null when the cursor is null or has no matching row; with several matches, the
         * first by name, A to Z, is read.
         */
        public static Promotion getPromoFromId(Context _cxt, String id) {
            String        queryArgs[]     = new String[]{id};
            String        selectionQuery   = PROMO_ID + "=?";
            Promotion     prom = null;

            Cursor cursor = _cxt.getContentResolver().query(CONTENT_URI,null,selectionQuery,queryArgs,PROMO_NAME + " ASC", null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst())
                        prom = getPromoFromCursor(cursor);
                } finally {
                    cursor.close();
                }
            }
            return (prom);
        }

        /**
         * Returns a blank Promotion for a cursor with no rows; otherwise reads the current row,
         * which the caller must have selected, and does not close the cursor.
         */
        public static Promotion getPromoFromCursor(Cursor _cursor) {
            Promotion prom = new Promotion();

            if (_cursor.getCount() <= 0) return (prom);
            for (int i = 0; i < _cursor.getColumnCount(); i++ ) {
                String colTag = _cursor.getColumnName(i);
                switch (colTag) {
                    case Promotions.PROMO_ID:
                        prom.mPromotionId = _cursor.getInt(i);
                        break;
                    case Promotions.PROMO_DB_INDEX:
                        prom.mDbId = _cursor.getString(i);
                        break;
                    case Promotions.PROMO_NAME:
                        prom.mName =           _cursor.getString(i);
                        break;
                    case Promotions.PROMO_PARCOURS_NAME:
                        prom.mParcoursName =    _cursor.getString(i);
                        break;
                    case Promotions.PROMO_CODE_PARCOURS:
                        prom.mParcoursCode =    _cursor.getString(i);
                        break;
                    case Promotions.PROMO_SESSION:
                        prom.mSession =        _cursor.getString(i);
                        break;
                    default:
                        break;
                }
            }
            return (prom);
        }

        public static void clearTable(Context _context) {
            // A null selection removes every promotion row.
            _context.getContentResolver().delete(CONTENT_URI, null, null);
        }
    }
}
