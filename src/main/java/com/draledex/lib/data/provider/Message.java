/*
 * Models a message row of table_messages and moves it between Java fields and ContentValues or
 * Cursor columns. The nested Messages class holds the column names, the URI and static helpers
 * that insert, delete and query messages through the ContentResolver, and getContentValues feeds
 * the insert. A message is built either with the public constructor before it is saved, or through
 * the private one when getParcoursFromId loads a row. selectConvIdFromLastMessageReceived reads
 * table_conversations through Provider.rawQuery instead of the ContentResolver.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.loader.content.CursorLoader;

public class Message {

    public int mDbId;
    private String mId = "";
    private String mContent = "";
    private String mConversationId = "";
    private String mDate = "";
    private String mUserSenderId = "";
    private String mInfoAttachedDocuments = "";
    private String mUrlPhotoUserSender = "";

    /**
     * Column names, URI and static helpers for table_messages. ATTACHED_DOCUMENT and
     * URL_PHOTO_SENDER hold the same column strings as their MESSAGE_ constants.
     */
    public static final class Messages implements BaseColumns {
        // Names Provider uses for these columns
        public static final String ATTACHED_DOCUMENT = Messages.MESSAGE_ATTACHED_DOC, URL_PHOTO_SENDER = Messages.MESSAGE_URL_PHOTO_SENDER;

        private Messages() {} // used to prevent instantiation

        public static final Uri CONTENT_URI = Uri
                .parse("content://com.draledex.schoolapp.data.Provider/table_messages"); // table's URI
        public static final String GET_LAST_CONV_ID = "vnd.android.cursor.dir/vnd.jwei512.LastMessageConvId";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.Messages"; //multiple rows


        public static final String MESSAGE_DB_INDEX = "_id";
        public static final String MESSAGE_ID = "msg_id";
        public static final String MESSAGE_CONTENT = "msg_content";
        public static final String MESSAGE_CONVERSATION_ID = "msg_conv_id";
        public static final String MESSAGE_DATE = "msg_date";
        public static final String MESSAGE_SENDER_ID = "msg_sender_id";
        public static final String MESSAGE_ATTACHED_DOC = "msg_attached_doc";
        public static final String MESSAGE_URL_PHOTO_SENDER = "msg_url_photo_sender";

        public static void saveMessageInDb(Context _context, Message _message) {
            _context.getContentResolver().insert(Messages.CONTENT_URI, _message.getContentValues());
        }

        /**
         * Deletes the message row whose _id equals _dbId; the int is turned into text for the
         * bound argument.
         */
        public static void deletePhotoFromDb(Context _context, int _dbId) {
            _context.getContentResolver().delete(Messages.CONTENT_URI, Messages.MESSAGE_DB_INDEX + " = ?", new String[] {_dbId+""});
        }

        //Return only messages from specified conversation
        public static CursorLoader getCursorLoader(Context _context, String[] _projection, String _selection, String[] _selectionArgs, String _convId) {
            // A non-empty _convId replaces the caller's _selection and _selectionArgs with a
            // msg_conv_id match. In both branches, rows are ordered by msg_date ascending as the
            // values are stored.
            if (_convId != null && !_convId.isEmpty()) {
                String[] pConvsID = {_convId};
                String selection = Messages.MESSAGE_CONVERSATION_ID + " =? ";
                return new CursorLoader(_context, Messages.CONTENT_URI, _projection, selection, pConvsID, Messages.MESSAGE_DATE + " ASC ");
            } else {
                return new CursorLoader(_context, Messages.CONTENT_URI, _projection, _selection, _selectionArgs, Messages.MESSAGE_DATE + " ASC ");
            }
        }

        /**
         * @param _context
         * @param _id is the Message Id
         * @return a Message
         */
        public static Message getParcoursFromId(Context _context, String _id) {
            // Matches msg_id rather than _id and uses only the first row. A missing row or a null
            // cursor returns a Message with all-empty fields, never null.
            String[] pId = {_id};
            String selection = Messages.MESSAGE_ID + " = ? ";
            Message message = new Message();
            Cursor cursor = _context.getContentResolver().query(Messages.CONTENT_URI, null, selection, pId, null);
            if (cursor != null) {
                // When moveToFirst fails, the column count is 0 and the loop is skipped, so the
                // defaults stay; the cursor is still closed below.
                int columnCount = cursor.moveToFirst() ? cursor.getColumnCount() : 0;
                for (int i = 0; i < columnCount; i++) {
                    switch (cursor.getColumnName(i)) {
                        case Messages.MESSAGE_CONTENT:
                            message.mContent = cursor.getString(i);
                            break;
                        case Messages.MESSAGE_DATE:
                            message.mDate = cursor.getString(i);
                            break;
                        case Messages.MESSAGE_CONVERSATION_ID:
                            message.mConversationId = cursor.getString(i);
                            break;
                        case Messages.MESSAGE_SENDER_ID:
                            message.mUserSenderId = cursor.getString(i);
                            break;
                        case Messages.MESSAGE_ID:
                            message.mId = cursor.getString(i);
                            break;
                        case Messages.MESSAGE_URL_PHOTO_SENDER:
                            message.mUrlPhotoUserSender = cursor.getString(i);
                            break;
                        case Messages.MESSAGE_ATTACHED_DOC:
                            message.mInfoAttachedDocuments = cursor.getString(i);
                            break;
                    }
                }
                cursor.close();
            }
            return message;
        }

        //Return the newest Conversation ID
        public static String selectConvIdFromLastMessageReceived() {
            // Takes conv_id from the conversation row with the greatest conv_date. When several
            // rows share that maximum, the first row the cursor returns wins, and an empty table
            // leaves null.
            String lastConvId = null;
            String query = "SELECT conv_id FROM table_conversations WHERE conv_date = ( SELECT MAX(conv_date) FROM table_conversations )";
            // Reaches the database through Provider.rawQuery without a Context, unlike the other
            // helpers, which go through the ContentResolver.
            Cursor cursor = Provider.rawQuery(query);
            if(cursor.moveToFirst()){
                lastConvId = cursor.getString(cursor.getColumnIndex("conv_id"));
            }

            cursor.close();
            return lastConvId;

        }

        public static void clearTable(Context _context){
            _context.getContentResolver().delete(Messages.CONTENT_URI, null, null);
        }
    }

    /**
     * Used only by getParcoursFromId, to start from all-empty fields before reading a row.
     */
    private Message() {}

    /**
     * The argument order differs from the field order: id, sender id, content, conversation id,
     * date, attached documents, sender photo URL.
     */
    public Message(String _id, String _userSenderId, String _content, String _conversationId, String _date, String _infoAttachedDocuments, String _urlPhotoUserSender) {
        mContent = _content;
        mConversationId = _conversationId;
        mDate = _date;
        mId = _id;
        mUserSenderId = _userSenderId;
        mInfoAttachedDocuments = _infoAttachedDocuments;
        mUrlPhotoUserSender = _urlPhotoUserSender;
    }

    /**
     * Writes every field except the row key; no _id entry is put.
     */
    private ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(Messages.MESSAGE_ID, mId);
        cv.put(Messages.MESSAGE_CONTENT, mContent);
        cv.put(Messages.MESSAGE_CONVERSATION_ID, mConversationId);
        cv.put(Messages.MESSAGE_DATE, mDate);
        cv.put(Messages.MESSAGE_SENDER_ID, mUserSenderId);
        cv.put(Messages.MESSAGE_ATTACHED_DOC, mInfoAttachedDocuments);
        cv.put(Messages.MESSAGE_URL_PHOTO_SENDER, mUrlPhotoUserSender);
        return cv;
    }
}
