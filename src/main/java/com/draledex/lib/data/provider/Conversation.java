/*
 * Holds one conversation's summary and moves it between plain fields and the conversations table
 * reached through a ContentResolver. A Conversation can be built blank, from explicit values, or
 * from a ContentValues map. Its private getContentValues feeds saveConversationInDb, while
 * updateConv writes back only the read flag and the date. The nested Conversations class owns the
 * column names and CONTENT_URI. It offers static reads (a CursorLoader sorted on date, a
 * single-row lookup, and subject and users lookups by raw SQL) and writes (insert, delete, mark
 * read, clear). Rows are matched by the conv_id string everywhere except deleteConversationFromDb,
 * which uses the _id index.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

public class Conversation {


    public String mId;
    public String mUserID;
    public String mUsersPseudo;
    public String mDate;
    public Boolean mLastMessageRead;
    public String mSubject;
    public String mPriority;
    public String mUrlImg;

    /**
     * Local row index from the _id column. Only getConversationFromId fills it, and none of the
     * write methods here include it in their values.
     */
    public int mDbId;


    /**
     * Every text field starts as an empty string and the read flag as false, so a lookup that
     * finds no row still hands back non-null values.
     */
    public Conversation() {
        mId = "";
        mUserID = "";
        mUsersPseudo = "";
        mDate = "";
        mLastMessageRead = false;
        mSubject = "";
        mPriority = "";
        mUrlImg = "";
    }
    /**
     * ContentValues returns null for a missing key, so any absent column leaves its field null,
     * including mLastMessageRead. This differs from the no-argument constructor's empty strings.
     * mDbId is not read and stays 0.
     */
    public Conversation(ContentValues cv)
    {
        mId = cv.getAsString(Conversations.CONVERSATION_ID);
        mDate = cv.getAsString(Conversations.CONVERSATION_DATE);
        mPriority = cv.getAsString(Conversations.CONVERSATION_PRIORITY);
        mUserID = cv.getAsString(Conversations.CONVERSATION_USERS_ID);
        mUsersPseudo = cv.getAsString(Conversations.CONVERSATION_USERS_PSEUDO);
        mSubject = cv.getAsString(Conversations.CONVERSATION_SUBJECT);
        mLastMessageRead = cv.getAsBoolean(Conversations.CONVERSATION_LAST_MESSAGE_READ);
        mUrlImg = cv.getAsString(Conversations.CONVERSATION_URL_IMG);
    }

    /**
     * Argument order differs from field order: date comes second and user third, so two swapped
     * strings still compile.
     */
    public Conversation(String id,String date,String user, String usersPseudos,String priority,String subject,Boolean read,String imgUrl)
    {
      mId = id;
      mDate = date;
      mPriority = priority;
      mUserID = user;
      mUsersPseudo = usersPseudos;
      mSubject = subject;
      mLastMessageRead = read;
      mUrlImg = imgUrl;
    }

    /**
     * Builds the full insert row from all eight conversation fields. The _id column is left out,
     * so mDbId never reaches the stored row through this map.
     */
    private ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put(Conversations.CONVERSATION_ID, mId);
        cv.put(Conversations.CONVERSATION_USERS_ID, mUserID);
        cv.put(Conversations.CONVERSATION_USERS_PSEUDO, mUsersPseudo);
        cv.put(Conversations.CONVERSATION_DATE, mDate);
        cv.put(Conversations.CONVERSATION_LAST_MESSAGE_READ, mLastMessageRead);
        cv.put(Conversations.CONVERSATION_SUBJECT, mSubject);
        cv.put(Conversations.CONVERSATION_PRIORITY, mPriority);
        cv.put(Conversations.CONVERSATION_URL_IMG, mUrlImg);
        return cv;
    }

    /**
     * Pushes only the read flag and date to the row whose conv_id matches mId, so mId must be set.
     * Other columns keep their stored values; edits to subject, users or priority are not saved by
     * this call.
     */
    public void updateConv(Context context)
    {
        ContentValues cv = new ContentValues();
        cv.put(Conversations.CONVERSATION_LAST_MESSAGE_READ, mLastMessageRead);
        cv.put(Conversations.CONVERSATION_DATE, mDate);

        context.getContentResolver().update(Conversations.CONTENT_URI,cv,Conversations.CONVERSATION_ID+" LIKE ?",new String[] {mId});
    }

    // Inner class conatins static fields ( columns and uri) and static methods to interact with ContentProvider.
    public static final class Conversations implements BaseColumns
    {
        // Names Provider uses for these columns
        public static final String CONVERSATION_USER_ID = Conversations.CONVERSATION_USERS_ID, CONVERSATION_USER_PSEUDO = Conversations.CONVERSATION_USERS_PSEUDO,
                URL = Conversations.CONVERSATION_URL_IMG;

        /**
         * The last path segment is spelled the same as the table name hard-coded in the raw
         * queries below.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_conversations");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.conversations";

        // COLUMN IDENTIFIER STRING
        public static final String CONVERSATION_DB_INDEX = BaseColumns._ID;
        /**
         * These column names must stay compile-time constants, because getConversationFromId uses
         * them as switch case labels.
         */
        public static final String CONVERSATION_ID = "conv_id";
        public static final String CONVERSATION_USERS_ID = "conv_user_id";
        public static final String CONVERSATION_USERS_PSEUDO = "conv_users_pseudo";
        public static final String CONVERSATION_SUBJECT = "conv_subject";
        public static final String CONVERSATION_PRIORITY = "conv_priority";
        public static final String CONVERSATION_LAST_MESSAGE_READ= "conv_last_msg_read";
        public static final String CONVERSATION_DATE = "conv_date";
        public static final String CONVERSATION_URL_IMG = "url_img";


        /**
         * Private so the class is only used for its constants and static helpers.
         */
        private Conversations()
        {

        }

        /**
         * Inserts the eight conversation fields from getContentValues; mDbId is not among them.
         */
        public static void saveConversationInDb(Context context, Conversation conv)
        {
            context.getContentResolver().insert(CONTENT_URI, conv.getContentValues());
        }

        /**
         * Deletes by the local _id index, not by conv_id. The int becomes its decimal string for
         * the selection argument, e.g. 7 becomes "7".
         */
        public static void deleteConversationFromDb(Context context, int id)
        {
            context.getContentResolver().delete(CONTENT_URI,CONVERSATION_DB_INDEX +" = ?", new String[] {id+""});

        }

        public static CursorLoader getCursorLoader(Context context,
                                           String[] projection,
                                           String selection,
                                           String[] selArgs,
                                           String id)
        {
            // Sorts on conv_date in descending order of its stored values.
            String sortOder =  CONVERSATION_DATE +" DESC ";
            CursorLoader cursorLoader;


            // A non-empty id replaces the caller's selection and arguments with an exact conv_id
            // match. A null or empty id keeps the caller's filter, which may itself be null to
            // load every row.
            if(id != null && !id.isEmpty())
            {
                selArgs = new String[] {id};
                selection = CONVERSATION_ID + " =? ";
                cursorLoader =   new CursorLoader(context, CONTENT_URI, projection,selection,selArgs,sortOder);

            }
            else
            {
                cursorLoader =   new CursorLoader(context, CONTENT_URI, projection,selection,selArgs,sortOder);

            }

            return cursorLoader;
        }



        public static Conversation getConversationFromId(Context context, String conversationId)
        {
            Conversation conv = new Conversation();

            // A null projection returns every column; only the first matching row is used below.
            Cursor cursor = context.getContentResolver().query(CONTENT_URI,null,CONVERSATION_ID +"=?", new String[]{conversationId},null,null);
            if (cursor != null) {
                boolean hasRow = cursor.moveToFirst();
                // The loop body runs only when a row exists; otherwise conv keeps its empty-string
                // defaults and mDbId 0. Columns are matched by name, so their order does not
                // matter, and names without a case are ignored.
                for(int i = 0 ; hasRow && i < cursor.getColumnCount(); i++)
                {
                    switch (cursor.getColumnName(i))
                    {
                        case CONVERSATION_USERS_ID:
                            conv.mUserID = cursor.getString(i);
                            break;
                        case CONVERSATION_ID:
                            conv.mId = cursor.getString(i);
                            break;
                        case CONVERSATION_USERS_PSEUDO:
                            conv.mUsersPseudo = cursor.getString(i);
                            break;
                        case CONVERSATION_DATE:
                            conv.mDate = cursor.getString(i);
                            break;
                        case CONVERSATION_PRIORITY:
                            conv.mPriority = cursor.getString(i);
                            break;
                        case CONVERSATION_SUBJECT:
                            conv.mSubject = cursor.getString(i);
                            break;
                        case CONVERSATION_LAST_MESSAGE_READ:
                            // Booleans may be stored as 1/0 or as "true"/"false"
                            String readValue = cursor.getString(i);
                            // Example: "1", "true" and "TRUE" give true, while "0", "false" and a
                            // null value give false, since parseBoolean ignores case and returns
                            // false for null.
                            conv.mLastMessageRead = "1".equals(readValue) || Boolean.parseBoolean(readValue);
                            break;
                        case CONVERSATION_DB_INDEX:
                            conv.mDbId = cursor.getInt(i);
                            break;
                        case CONVERSATION_URL_IMG:
                            conv.mUrlImg = cursor.getString(i);
                            break;
                    }
                }
               // Closed only when the query returned a cursor; a null cursor just yields the
               // default conv.
               cursor.close();
            }
            return conv;
        }

        public static String getSubjectFromConversationId(String id)
        {
            String subjectToReturn = "";

            // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
            // ab'c becomes 'ab''c' and stays one literal. A null id produces "= NULL", which
            // matches no row in SQL, so the method returns the empty string.
            String query = "SELECT "+CONVERSATION_SUBJECT +" FROM table_conversations WHERE "+ CONVERSATION_ID + " = "
                    + (id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));

            Cursor c = Provider.rawQuery(query);

                // moveToFirst() moves to the first row in the
                // resultset that has been fetched
                if(c.moveToFirst()){

                    // Only the first row counts. The single selected column is found by name.
                    subjectToReturn = c.getString(c.getColumnIndex(CONVERSATION_SUBJECT));
                }

            c.close();



            return subjectToReturn;
        }

        public static String getUsersFromConversationId(String id)
        {
            String usersToReturn = "";

            // Same escaping and null handling as the subject lookup; returns "" when no row
            // matches.
            String query = "SELECT "+CONVERSATION_USERS_PSEUDO +" FROM table_conversations WHERE "+ CONVERSATION_ID + " = "
                    + (id == null ? "NULL" : DatabaseUtils.sqlEscapeString(id));

            Cursor c = Provider.rawQuery(query);

            if(c.moveToFirst()){

                usersToReturn = c.getString(c.getColumnIndex(CONVERSATION_USERS_PSEUDO));
            }
            c.close();

            return usersToReturn;
        }

        /**
         * Sets only the read flag to true and leaves conv_date as stored, unlike updateConv, which
         * writes both.
         */
        public static void setLastMessageRead(Context context,String convId)
        {
            ContentValues cv = new ContentValues();
            cv.put(CONVERSATION_LAST_MESSAGE_READ, true);
            context.getContentResolver().update(CONTENT_URI,cv,CONVERSATION_ID + " LIKE ?",new String[] {convId});
        }


        public static void clearTable(Context context)
        {
            // Passes no selection and no arguments, so the delete targets every row behind
            // CONTENT_URI.
            context.getContentResolver().delete(CONTENT_URI,null,null);
        }
    }
}
