/*
 * Wall post as Gson reads it. The author, audience and likers are given as integer user ids rather
 * than objects. The nested Comment and WallAttachment types are Serializable too, so Java
 * serialization of a Post reaches every part of it.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Post model.
 */

public class Post implements Serializable {

    @SerializedName("postId")
    @Expose
    public int mId;

    @SerializedName("created")
    @Expose
    public String mDateCreated;

    @SerializedName("user")
    @Expose
    public int mUserId;

    @SerializedName("audience")
    @Expose
    public List<Integer> mAudience = null;

    @SerializedName("body")
    @Expose
    public String mBody;

    @SerializedName("liked")
    @Expose
    public boolean mIsLiked;

    @SerializedName("likers")
    @Expose
    public List<Integer> mLikers = null;

    @SerializedName("postObjects")
    @Expose
    public List<WallAttachment> mAttachments = null;

    @SerializedName("comments")
    @Expose
    public List<Comment> mCommentList = null;

    /**
     * Primitive fields such as this one read 0 or false when their JSON key is missing, while the
     * list fields stay null.
     */
    @SerializedName("views")
    @Expose
    public int mViews;

    @SerializedName("updated")
    @Expose
    public String mDateUpdated;

    @SerializedName("isPinned")
    @Expose
    public boolean mIsPinned;

    @SerializedName("seen")
    @Expose
    public boolean mSeen;
}
