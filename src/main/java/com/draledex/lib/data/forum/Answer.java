/*
 * Gson model of one forum answer with its author, comments and attached documents.
 */
package com.draledex.lib.data.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An answer to a forum question. IsUpvoted is null when the user has not voted.
 */
public class Answer implements Serializable {

    @Expose
    @SerializedName("Id")
    public Integer Id;

    @Expose
    @SerializedName("Body")
    public String Body;

    @Expose
    @SerializedName("CreationDate")
    public String CreationDate;

    /**
     * Primitive, so a missing Score reads as 0.
     */
    @Expose
    @SerializedName("Score")
    public int Score;

    @Expose
    @SerializedName("IsUpvoted")
    public Boolean IsUpvoted;

    @Expose
    @SerializedName("IsCertified")
    public Boolean IsCertified;

    @Expose
    @SerializedName("OwnerUserId")
    public Integer OwnerUserId;

    @Expose
    @SerializedName("OwnerUser")
    public OwnerUser OwnerUser;

    /**
     * Starts as an empty list, which Gson keeps when the key is absent, so an answer without
     * comments still has a list.
     */
    @Expose
    @SerializedName("ForumComments")
    public List<ForumComment> ForumComments = new ArrayList<>();

    /**
     * Same default as ForumComments.
     */
    @Expose
    @SerializedName("documentList")
    public List<AttachedDocument> documentList = new ArrayList<>();
}
