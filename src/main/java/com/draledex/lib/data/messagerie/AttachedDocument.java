package com.draledex.lib.data.messagerie;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a message's attachment array (the server's Messages_objects, stored as JSON in
 * msg_attached_doc).
 */
public class AttachedDocument {

    @SerializedName("name")
    public String name;

    @SerializedName("urlPath")
    public String urlPath;
}
