/*
 * Wall comment read by Gson and Serializable, so it can be serialized inside a Post. The author
 * and the likers are given as integer user ids, and attachments as WallAttachment entries.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Comment model.
 */

public class Comment implements Serializable {

    @SerializedName("commentId")
    @Expose
    public int mId;

    @SerializedName("created")
    @Expose
    public String mDateCreated;

    @SerializedName("user")
    @Expose
    public int mUser;

    @SerializedName("body")
    @Expose
    public String mBody;

    @SerializedName("liked")
    @Expose
    public boolean mLiked;

    /**
     * Stays null, not empty, when the JSON has no likers key, so callers must check for null.
     */
    @SerializedName("likers")
    @Expose
    public List<Integer> mLikers = null;

    @SerializedName("commentObjects")
    @Expose
    public List<WallAttachment> mAttachments = null;

}
