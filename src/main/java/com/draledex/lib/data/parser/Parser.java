/*
 * Turns conversation and message JSON from the server into ContentValues arrays, one row per array
 * element, keyed by storage column names. A conversation row shows the other side: when the
 * logged-in user is the sender, the recipients' ids and pseudos are joined into single strings;
 * otherwise the sender's values are used. Dates pass through UtilDate to become timestamp strings.
 * Both methods return null when their expected array is missing, and getAllMessages also returns
 * null for an empty array.
 */
package com.draledex.lib.data.parser;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.utils.UtilDate;

/**
 * This class is used to parse responses from the server and transform them into the right format in order to be inserted into the database.
 */
public class Parser {

    public static ContentValues[] getAllConversations(JsonObject allConvs, Context context) {
        JsonArray conversations = allConvs.getAsJsonArray("Conversations");
        // The current user's id decides whether the recipients or the sender fill the user
        // columns.
        UserLMS user = UserLMS.getInstance(context);

        if (conversations != null) {
            // Sized to the array so that each element fills exactly one slot, at index i.
            ContentValues[] cvArray = new ContentValues[conversations.size()];

            int i = 0;
            for (JsonElement element : conversations) {
                JsonObject convObject = element.getAsJsonObject();
                JsonObject userObject = convObject.get("Users").getAsJsonObject();

                cvArray[i] = new ContentValues();

                // If this is the current logged user
                if (userObject != null && user != null && userObject.get("id").getAsInt() == user.mId) {
                    //That means the sender is the current user. we need to set destinataires
                    JsonArray destinataires = convObject.get("Conversations_destinataire_user").getAsJsonArray();
                    // Builds the two joined lists; for example, recipients (7, "alpha") and (9,
                    // "beta") give "7,9" for ids and "alpha, beta" for pseudos, because ids use
                    // "," and pseudos use ", ".
                    StringBuilder idList = new StringBuilder();
                    StringBuilder pseudoList = new StringBuilder();
                    boolean isFirst = true;
                    for (JsonElement destElement : destinataires) {
                        if (isFirst) {
                            // The first recipient replaces the builders instead of appending, so
                            // there is no leading separator; with no recipients both columns end
                            // up "".
                            idList = new StringBuilder(destElement.getAsJsonObject().get("destinataire_user").getAsJsonObject().get("id").getAsString());
                            pseudoList = new StringBuilder(destElement.getAsJsonObject().get("destinataire_user").getAsJsonObject().get("pseudo").getAsString());
                            isFirst = false;

                        } else {
                            idList.append(",");
                            idList.append(destElement.getAsJsonObject().get("destinataire_user").getAsJsonObject().get("id").getAsString());
                            pseudoList.append(", ");
                            pseudoList.append(destElement.getAsJsonObject().get("destinataire_user").getAsJsonObject().get("pseudo").getAsString());
                        }

                    }
                    cvArray[i].put("conv_user_id", idList.toString());
                    cvArray[i].put("conv_users_pseudo", pseudoList.toString());

                } else {
                    // The sender's own id and pseudo are stored.
                    cvArray[i].put("conv_user_id", userObject.get("id").getAsString());
                    cvArray[i].put("conv_users_pseudo", userObject.get("pseudo").getAsString());
                }

                //parse date(s)
                JsonElement lecture_date = convObject.get("date_lecture");
                // Starts from the creation date; a non-null date_lecture replaces it, so conv_date
                // holds the read date whenever there is one.
                String valueDate = UtilDate.getTimeStampStringFromIsoServer(convObject.get("date_create").getAsString(), context);

                if (!lecture_date.isJsonNull())
                    valueDate = UtilDate.getTimeStampStringFromIsoServer(lecture_date.getAsString(), context);

                //Get current conv
                cvArray[i].put("conv_id", convObject.get("id").getAsString());
                cvArray[i].put("conv_priority", convObject.get("priorite").getAsString());
                cvArray[i].put("conv_subject", convObject.get("subject").getAsString());
                cvArray[i].put("conv_date", valueDate);
                // Freshly parsed conversations always get an empty url_img and conv_last_msg_read
                // set to false.
                cvArray[i].put("url_img", "");
                cvArray[i].put("conv_last_msg_read", false);

                i++;
            }

            return cvArray;
        }

        // Reached only when the Conversations key is missing.
        return null;
    }


    public static ContentValues[] getAllMessages(JsonObject allMessage, Context context) {
        ContentValues[] values;
        JsonArray messages = allMessage.getAsJsonArray("Messages");

        // A missing or empty Messages array gives null, whereas getAllConversations returns a
        // zero-length array for an empty list.
        if (messages != null && messages.size() > 0) {
            values = new ContentValues[messages.size()];

            int i = 0;
            for (JsonElement element : messages) {
                // Converted the same way as conversation dates.
                String date = UtilDate.getTimeStampStringFromIsoServer(element.getAsJsonObject().get("date_create").getAsString(), context);

                values[i] = new ContentValues();
                values[i].put("msg_id", element.getAsJsonObject().get("id").getAsString());
                values[i].put("msg_sender_id", element.getAsJsonObject().get("Users").getAsJsonObject().get("id").getAsString());
                // A JSON null body or photo_profil is stored as "" so that these columns always
                // hold a string.
                values[i].put("msg_content", (element.getAsJsonObject().get("body").isJsonNull() ? "" : element.getAsJsonObject().get("body").getAsString()));
                values[i].put("msg_url_photo_sender", (element.getAsJsonObject().get("Users").getAsJsonObject().get("photo_profil").isJsonNull() ? "" : element.getAsJsonObject().get("Users").getAsJsonObject().get("photo_profil").getAsString()));
                values[i].put("msg_date", date);

                String conversation_id = element.getAsJsonObject().get("conversation_id").getAsString();
                values[i].put("msg_conv_id", conversation_id);
                // The attachments array is stored as its raw JSON text, or as null when
                // Messages_objects is JSON null.
                values[i].put("msg_attached_doc", element.getAsJsonObject().get("Messages_objects").isJsonNull() ? null : element.getAsJsonObject().get("Messages_objects").getAsJsonArray().toString());

                i++;
            }

            return values;

        } else return null;
    }
}
