/*
 * Holds one user as parsed from several JSON shapes, and maps it to and from rows of the users
 * table behind a content provider. Gson fills the annotated fields, or
 * buildListUserFromMessengerApi fills them by hand; the two ContentValues builders then turn a
 * User into a row for bulkInsert or bulkInsertOnly. Both bulk methods first read every stored id
 * through getAllUserId and use it to split the input into rows already present and new rows.
 * Reading goes the other way: a query gives a cursor, and getUserFromId or getUserFromCursor copy
 * its columns back into the same fields. The static maps between type codes and numeric type ids
 * tie the JSON type fields to the table's type columns.
 */
package com.draledex.lib.data.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import androidx.loader.content.CursorLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.wall.UserType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serializable so a User can be passed whole. The annotated fields come from JSON, and the plain
 * fields below them hold table values.
 */
public class User implements Serializable {
    /**
     * Numeric user type ids. getIdTypeFromCode and getTypeCodeFromId map them to text codes, and
     * unknown input gives 0 or an empty string.
     */
    public static final int USER_TYPE_PROSPECT = 1;
    public static final int USER_TYPE_ELEVE = 2;
    public static final int USER_TYPE_FORMATEUR = 3;
    public static final int USER_TYPE_RESPONSABLE = 4;
    public static final int USER_TYPE_ADMINISTRATEUR = 5;
    public static final int USER_TYPE_SUPER_ADMIN = 6;


    /**
     * Gson reads this from "mId", "userId" or "id" and writes it back as "mId". The alternate
     * names on the fields below work the same way.
     */
    @Expose
    @SerializedName(value = "mId", alternate = {"userId", "id"})
    public int mId = 0;
    @Expose
    @SerializedName("pseudo")
    public String mPseudo = "";
    @Expose
    @SerializedName(value = "mName", alternate = {"promotion", "libelle"})
    public String mName;
    @Expose
    @SerializedName(value = "mIsInterne", alternate = {"internal", "official"})
    public boolean mIsInterne = false;
    @Expose
    @SerializedName(value = "mUrlProfileImg", alternate = {"profilePicture", "photo_profil"})
    public String mUrlProfileImg = "";
    @Expose
    @SerializedName(value = "mUrlCoverImg", alternate = {"coverPicture", "header_profil"})
    public String mUrlCoverImg = "";
    @Expose
    @SerializedName("UserTypeId")
    public Integer mUserTypeIdAdmin;
    /**
     * When set, its code wins over mUserTypeId for the type code column in both ContentValues
     * builders.
     */
    @Expose
    @SerializedName("userType")
    public UserType mUserType;
    /**
     * Null until set. getUserFromCursor replaces it with an empty list, and
     * getContentValuesForContactAll turns it into the promotions column.
     */
    @Expose
    @SerializedName("promotions")
    public ArrayList<Promotion> mPromotions = null;
    @Expose
    @SerializedName("lastConnectionDate")
    public String mLastConnection = "";
    @Expose
    @SerializedName("lastDisconnectionDate")
    public String mLastDisconnection = "";
    /**
     * Boxed so that a missing "attendance" key stays null rather than false.
     */
    @Expose
    @SerializedName("attendance")
    public Boolean mEventCampusAttendance = null;


    /**
     * The following variables are for database roles,
     * to fill them, use either the {@link Users#getUserFromId(Context, String) getUserFromId}
     * or {@link Users#getUserFromCursor(Cursor, Context) getUserFromCursor}
     * or fill them manually
     */
    public String mUserTypeCode;
    /**
     * Numeric id kept as text. When it is non-empty, both ContentValues builders parse it as an
     * int, so it must hold digits only.
     */
    public String mUserTypeId;
    /**
     * Promotion ids joined by ";", the form that getPromoFromIds splits.
     */
    public String mListPromotionsId;
    /**
     * Stored as 1 or 0. bulkInsert sets it to true for every user, and bulkInsertOnly sets it to
     * false for users not yet stored.
     */
    public boolean mFromMessenger;
    private int mDbId;
    public User() {

    }
    /**
     * Fills the table fields only. mUserType and mPromotions stay null, so the row builders take
     * the type from userTypeId.
     */
    public User(int id, String userName, String urlImg, String urlCoverImg, String userTypeCode, boolean isInterne, String userTypeId, String promoIds){
        this.mId = id;
        this.mPseudo = userName;
        this.mUrlProfileImg = urlImg;
        this.mUrlCoverImg = urlCoverImg;
        this.mUserTypeCode = userTypeCode;
        this.mIsInterne = isInterne;
        this.mUserTypeId = userTypeId;
        this.mListPromotionsId = promoIds;
    }

    /**
     * Table contract. USER_ID is "_id", the same name as BaseColumns._ID, so cursor adapters find
     * the row id.
     */
    public static final class Users implements BaseColumns {
        //URI
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_users");
        //TYPE
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.Users";

        //COLUMNS
        public static final String USER_ID = "_id";
        /**
         * Column names. The two flag columns are written as 1 or 0 and read back by comparing
         * their text with "1".
         */
        public static final String USER_PSEUDO = "user_pseudo";
        public static final String USER_URL_IMG = "user_url_img";
        public static final String USER_URL_IMG_COVER = "user_url_img_cover";
        public static final String USER_TYPE_CODE = "user_type_code";
        public static final String USER_TYPE_ID = "user_type_id";
        public static final String USER_IS_INTERNE = "user_is_interne";
        public static final String USER_FROM_MESSENGER = "user_from_messenger";
        public static final String USER_PROMOTIONS_IDS = "user_promotions_ids";


        private Users() {

        }

        /**
         * Get the CursorLoader for the users matching a selection
         * @param context Activity context
         * @param projection Columns to retrieve
         * @return CursorLoader with sorted asc by name
         */
        public static CursorLoader getCursorLoader (Context context, String[] projection, String selection, String[] selectionArgs) {
            // Rows come back sorted by pseudo in ascending order, whatever projection and
            // selection are passed.
            return new CursorLoader(
                    context,
                    CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    User.Users.USER_PSEUDO + " ASC ");
        }

        /**
         * Get a cursor from a User
         * @param context Application context
         * @param userId User Id
         * @return Cursor
         */
        public static Cursor getUserCursor (Context context, String userId) {
            // A null projection returns all columns. The id is bound through "?" rather than
            // joined into the selection text.
            Cursor thisUserCursor = context.getContentResolver().query(
                    CONTENT_URI,
                    null,
                    User.Users.USER_ID + "=?",
                    new String[]{userId},
                    null,
                    null);
            return thisUserCursor;
        }

        /**
         * Retrieves a user from database
         * @param context Application context
         * @param userId User Id
         * @return User model
         */
        public static User getUserFromId (Context context, String userId){
            Cursor cursor = User.Users.getUserCursor(context, userId);
            // The row is positioned before the count check, so the loop below reads the first and
            // only matching row.
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                User mUser = new User();
                // Columns are matched by name rather than by index, so any column order works and
                // unknown columns are skipped.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getColumnName(i)) {
                        case User.Users.USER_ID:
                            mUser.mId = cursor.getInt(i);
                            break;
                        case User.Users.USER_PSEUDO:
                            mUser.mPseudo = cursor.getString(i);
                            break;
                        case User.Users.USER_URL_IMG:
                            mUser.mUrlProfileImg = cursor.getString(i);
                            break;
                        case User.Users.USER_URL_IMG_COVER:
                            mUser.mUrlCoverImg = cursor.getString(i);
                            break;
                        case User.Users.USER_TYPE_CODE:
                            mUser.mUserTypeCode = cursor.getString(i);
                            break;
                        case User.Users.USER_IS_INTERNE:
                            // The integer flag is read as text, so this is true only when the
                            // stored value reads as "1".
                            mUser.mIsInterne = cursor.getString(i).equals("1");
                            break;
                        case User.Users.USER_TYPE_ID:
                            mUser.mUserTypeId = cursor.getString(i);
                            break;
                        case User.Users.USER_FROM_MESSENGER:
                            mUser.mFromMessenger = cursor.getString(i).equals("1");
                            break;
                        case User.Users.USER_PROMOTIONS_IDS:
                            mUser.mListPromotionsId = cursor.getString(i);
                            break;
                        default:
                            break;
                    }
                }
                // The cursor is closed on both branches. A missing id gives null, while
                // getUserFromCursor gives an empty User instead.
                cursor.close();
                return mUser;
            } else {
                cursor.close();
                return null;
            }
        }

        /**
         * Retrieves a user from a given cursor
         * @param cursor Cursor object retrieving a user
         * @param context Application context
         * @return User object converted from cursor
         */
        public static User getUserFromCursor(Cursor cursor, Context context) {
            // Unlike getUserFromId, this neither moves nor closes the cursor: it reads the row the
            // caller has already positioned, and the caller keeps ownership. A null, closed or
            // empty cursor gives a new User whose mId is 0, never null.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                User mUser = new User();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getColumnName(i)) {
                        case User.Users.USER_ID:
                            mUser.mId = cursor.getInt(i);
                            break;
                        case User.Users.USER_PSEUDO:
                            mUser.mPseudo = cursor.getString(i);
                            break;
                        case User.Users.USER_URL_IMG:
                            mUser.mUrlProfileImg = cursor.getString(i);
                            break;
                        case User.Users.USER_URL_IMG_COVER:
                            mUser.mUrlCoverImg = cursor.getString(i);
                            break;
                        case User.Users.USER_TYPE_CODE:
                            mUser.mUserTypeCode = cursor.getString(i);
                            break;
                        case User.Users.USER_IS_INTERNE:
                            mUser.mIsInterne = cursor.getString(i).equals("1");
                            break;
                        case User.Users.USER_TYPE_ID:
                            mUser.mUserTypeId = cursor.getString(i);
                            break;
                        case User.Users.USER_FROM_MESSENGER:
                            mUser.mFromMessenger = cursor.getString(i).equals("1");
                            break;
                        case User.Users.USER_PROMOTIONS_IDS:
                            mUser.mListPromotionsId = cursor.getString(i);
                            break;
                        default:
                            break;
                    }
                }

                // Set to an empty list, not rebuilt from mListPromotionsId. getPromoFromIds does
                // that lookup when it is needed.
                mUser.mPromotions = new ArrayList<>();
                return mUser;
            }
            return new User();
        }

        /**
         * Retrieves a list of promotions from their ids
         * @param context Application context
         * @param ids String of promo ids separated by a ;
         * @return A list of promo from their ids
         */
        public static List<Promotion> getPromoFromIds (Context context, String ids) {
            List<Promotion> promotionList = new ArrayList<>();
            // split drops trailing empty parts, so "3;7;" gives ["3","7"] and two lookups.
            // Promotions are returned in the same order as their ids.
            String[] promotionIds = ids.split(";");
            for (String id : promotionIds) {
                promotionList.add(Promotion.Promotions.getPromoFromId(context, id));
            }
            return promotionList;
        }

        /**
         * The SparseArray is used as a set of stored ids: each key is the parsed int id and each
         * value is the same id as text.
         */
        public static SparseArray<String> getAllUserId(ContentResolver contentResolver) {
            Cursor cur = contentResolver.query(CONTENT_URI,
                    new String[]{User.Users.USER_ID}, null, null, null);
            SparseArray<String> listAssignmentsId = new SparseArray<>();

            // moveToFirst is false for an empty table, which leaves the array empty. A null cursor
            // gives the same result.
            if (cur != null && cur.moveToFirst()) {
                do {
                    listAssignmentsId.put(Integer.parseInt(cur.getString(cur.getColumnIndex(User.Users.USER_ID))),
                            cur.getString(cur.getColumnIndex(User.Users.USER_ID)));
                }while(cur.moveToNext());
            }
            if (cur != null) {
                cur.close();
            }
            return listAssignmentsId;
        }

        /**
         * Users already stored get full values without the messenger flag, so this batch does not
         * write that column for them. New users are stored with the flag set to 0. Example: with
         * id 5 stored and input ids 5 and 9, user 5 goes to listAll without the flag and user 9
         * goes to listMessenger with the flag 0.
         */
        public static void bulkInsertOnly (Context context, ArrayList<User> message) {
            ArrayList<ContentValues> listMessenger = new ArrayList<>();
            ArrayList<ContentValues> listAll = new ArrayList<>();
            SparseArray<String> listAssignmentId = getAllUserId(context.getContentResolver());
            for (User user : message) {
                if (listAssignmentId.get(user.mId) != null) {
                    ContentValues tempValues = user.getContentValuesForContactAll();
                    tempValues.remove(USER_FROM_MESSENGER);
                    listAll.add(tempValues);
                } else {
                    user.mFromMessenger = false;
                    listMessenger.add(user.getContentValuesForContactAll());
                }
            }
            // The two batches go to the same URI in separate calls, and an empty batch is skipped.
            if(listMessenger.size() > 0) {
                context.getContentResolver().bulkInsert(CONTENT_URI, listMessenger.toArray(new ContentValues[listMessenger.size()]));
            }
            if(listAll.size() > 0) {
                context.getContentResolver().bulkInsert(CONTENT_URI, listAll.toArray(new ContentValues[listAll.size()]));
            }
        }

        /**
         * Every user is marked as coming from the messenger. Users already stored get the shorter
         * messenger values, which have no promotions column, while new users get full values that
         * include promotions.
         */
        public static void bulkInsert(Context context, ArrayList<User> message) {
            ArrayList<ContentValues> listMessenger = new ArrayList<>();
            ArrayList<ContentValues> listAll = new ArrayList<>();

            SparseArray<String> listAssignmentId = getAllUserId(context.getContentResolver());

            for (User user : message) {
                // Must be set before getContentValuesForContactAll reads it. Moving it later would
                // write 0 for new users.
                user.mFromMessenger = true;
                if (listAssignmentId.get(user.mId) != null) {
                    listAll.add(User.getContentValuesForMessengerContact(user));
                } else {
                    listMessenger.add(user.getContentValuesForContactAll());
                }
            }
            if(listMessenger.size() > 0) {
                context.getContentResolver().bulkInsert(CONTENT_URI, listMessenger.toArray(new ContentValues[listMessenger.size()]));
            }
            if(listAll.size() > 0) {
                context.getContentResolver().bulkInsert(CONTENT_URI, listAll.toArray(new ContentValues[listAll.size()]));
            }
        }

        /**
         * A null selection matches every row, so this empties the table.
         */
        public static void clearTable(Context context) {
            context.getContentResolver().delete(CONTENT_URI, null, null);
        }

        public static User getUserFromUserLms(UserLMS userLms) {
            // The type code is stored in the code field and its numeric id in the type id field.
            // Without a user type, both are null.
            String code = userLms.mUserType == null ? null : userLms.mUserType.mCode;
            // Example: the code "FORMATEUR" gives the type id text "3". An unknown code maps to 0
            // and gives "0".
            return new User(userLms.mId, userLms.mPseudo, userLms.mProfilePicture, userLms.mCoverPicture, code,
                    userLms.mIsInterne, code == null ? null : String.valueOf(getIdTypeFromCode(code)), UserLMS.getListPromoIdToString(userLms.mPromotions));
        }
    }

    /**
     * Inverse of getTypeCodeFromId, except that "BLENDED-FORMATEUR" maps to 2, whose code is
     * "ELEVE", so it does not map back. Unknown codes give 0. Switching on a null String throws
     * NullPointerException.
     */
    private static int getIdTypeFromCode(String typeCode) {
        switch (typeCode) {
            case "PROSPECT":
                return USER_TYPE_PROSPECT;
            case "ELEVE":
                return USER_TYPE_ELEVE;
            case "FORMATEUR":
                return USER_TYPE_FORMATEUR;
            case "RESPONSABLE":
                return USER_TYPE_RESPONSABLE;
            case "ADMINISTRATEUR":
                return USER_TYPE_ADMINISTRATEUR;
            case "SUPER-ADMINISTRATEUR":
                return USER_TYPE_SUPER_ADMIN;
            case "BLENDED-FORMATEUR":
                return USER_TYPE_ELEVE;
        }
        return 0;
    }

    private ContentValues getContentValuesForContactAll() {
        ContentValues user = new ContentValues();
        user.put(Users.USER_ID, this.mId);
        user.put(Users.USER_PSEUDO, this.mPseudo);
        user.put(Users.USER_URL_IMG, this.mUrlProfileImg);
        user.put(Users.USER_URL_IMG_COVER, this.mUrlCoverImg);
        // Type code priority: first mUserType's code, then the code derived from mUserTypeId, then
        // "ELEVE". Example: with no mUserType and mUserTypeId "4", the code is "RESPONSABLE". An
        // unknown id such as "9" gives "".
        user.put(Users.USER_TYPE_CODE, this.mUserType != null ? this.mUserType.mCode : this.mUserTypeId != null && !this.mUserTypeId.isEmpty() ? getTypeCodeFromId(Integer.parseInt(this.mUserTypeId)) : "ELEVE");
        int userTypeId = this.mUserType != null ? getIdTypeFromCode(this.mUserType.mCode) : USER_TYPE_ELEVE;
        // The type id uses the opposite priority: mUserTypeId first, then an id derived from
        // mUserType, then 2. When both fields are set, the code and the id come from different
        // sources.
        user.put(Users.USER_TYPE_ID, this.mUserTypeId != null && !this.mUserTypeId.isEmpty() ? Integer.valueOf(this.mUserTypeId) : userTypeId);
        user.put(Users.USER_IS_INTERNE, this.mIsInterne ? 1 : 0);
        user.put(Users.USER_FROM_MESSENGER, this.mFromMessenger ? 1 : 0);
        // Only full rows carry promotions. The messenger builder leaves this column out.
        user.put(Users.USER_PROMOTIONS_IDS, UserLMS.getListPromoIdToString(mPromotions));
        return user;
    }

    /**
     * Same type logic as getContentValuesForContactAll, but the messenger flag is always 1
     * whatever mFromMessenger holds, and there is no promotions column.
     */
    private static ContentValues getContentValuesForMessengerContact(User userApi) {
        ContentValues user = new ContentValues();
        user.put(Users.USER_ID, userApi.mId);
        user.put(Users.USER_PSEUDO, userApi.mPseudo);
        user.put(Users.USER_TYPE_CODE, userApi.mUserType != null ? userApi.mUserType.mCode : userApi.mUserTypeId != null && !userApi.mUserTypeId.isEmpty() ? getTypeCodeFromId(Integer.parseInt(userApi.mUserTypeId)) : "ELEVE");
        int userTypeId = userApi.mUserType != null ? getIdTypeFromCode(userApi.mUserType.mCode) : USER_TYPE_ELEVE;
        user.put(Users.USER_TYPE_ID, userApi.mUserTypeId != null && !userApi.mUserTypeId.isEmpty() ? Integer.valueOf(userApi.mUserTypeId) : userTypeId);
        user.put(Users.USER_IS_INTERNE, userApi.mIsInterne ? 1 : 0);
        user.put(Users.USER_FROM_MESSENGER, 1);
        user.put(Users.USER_URL_IMG, userApi.mUrlProfileImg);
        user.put(Users.USER_URL_IMG_COVER, userApi.mUrlCoverImg);

        return user;
    }

    /**
     * The array has the list's size and is filled in iteration order, one messenger row per user,
     * so every row has the flag 1.
     */
    public static ContentValues[] getContentValuesFromListUserForMessenger(List<com.draledex.lib.data.provider.User> mUsers) {
        com.draledex.lib.data.provider.User user = null;
        ContentValues[] contentUsers = new ContentValues[mUsers.size()];
        int i = 0;
        for (Iterator iterator = mUsers.iterator(); iterator.hasNext();) {
            user = (com.draledex.lib.data.provider.User)iterator.next();
            contentUsers[i] = getContentValuesForMessengerContact(user);
            i++;
        }
        return contentUsers;
    }

    /**
     * Keys userId, pseudo, userType and official are read without a presence check. The two
     * picture keys are optional and keep their "" default when absent.
     */
    public static ArrayList<User> buildListUserFromMessengerApi(JsonArray usersJson) {
        ArrayList<User> userList = new ArrayList<>();
        for (JsonElement userJson : usersJson) {
            User user = new User();
            user.mId = userJson.getAsJsonObject().get("userId").getAsInt();
            user.mPseudo = userJson.getAsJsonObject().get("pseudo").getAsString();
            // The numeric type is kept as text, so the row builders turn it into a code through
            // getTypeCodeFromId.
            user.mUserTypeId = String.valueOf(userJson.getAsJsonObject().get("userType").getAsInt());
            user.mIsInterne = userJson.getAsJsonObject().get("official").getAsBoolean();
            if (userJson.getAsJsonObject().get("profilePicture") != null) {
                user.mUrlProfileImg = userJson.getAsJsonObject().get("profilePicture").getAsString();
            }
            if (userJson.getAsJsonObject().get("coverPicture") != null) {
                user.mUrlCoverImg = userJson.getAsJsonObject().get("coverPicture").getAsString();
            }
            user.mFromMessenger = true;

            userList.add(user);
        }

        return userList;
    }

    /**
     * Ids outside 1 to 6 give an empty string, which the row builders then store as the type code.
     */
    public static String getTypeCodeFromId(int typeId) {
        switch (typeId) {
            case USER_TYPE_PROSPECT:
                return "PROSPECT";
            case USER_TYPE_ELEVE:
                return "ELEVE";
            case USER_TYPE_FORMATEUR:
                return "FORMATEUR";
            case USER_TYPE_RESPONSABLE:
                return "RESPONSABLE";
            case USER_TYPE_ADMINISTRATEUR:
                return "ADMINISTRATEUR";
            case USER_TYPE_SUPER_ADMIN:
                return "SUPER-ADMINISTRATEUR";
            default:
                return "";
        }
    }

    /**
     * Display labels for the same ids as getTypeCodeFromId. Ids outside 1 to 6 give an empty
     * string.
     */
    public static String getTypelibelleFromId(int typeId) {
        switch (typeId) {
            case USER_TYPE_PROSPECT:
                return "Invité";
            case USER_TYPE_ELEVE:
                return "Apprenant";
            case USER_TYPE_FORMATEUR:
                return "Formateur";
            case USER_TYPE_RESPONSABLE:
                return "Responsable";
            case USER_TYPE_ADMINISTRATEUR:
                return "Administrateur";
            case USER_TYPE_SUPER_ADMIN:
                return "Super Administrateur";
            default:
                return "";
        }
    }
}
