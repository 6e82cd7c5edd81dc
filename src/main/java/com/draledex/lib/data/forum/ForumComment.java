package com.draledex.lib.data.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A comment on a question or an answer. IsUpvoted is null when the user has not voted.
 */
public class ForumComment implements Serializable {

    @Expose
    @SerializedName("Id")
    public int Id;

    @Expose
    @SerializedName("content")
    public String content;

    @Expose
    @SerializedName("CreationDate")
    public String CreationDate;

    @Expose
    @SerializedName("Score")
    public int Score;

    @Expose
    @SerializedName("IsUpvoted")
    public Boolean IsUpvoted;

    @Expose
    @SerializedName("OwnerUserId")
    public Integer OwnerUserId;

    @Expose
    @SerializedName("OwnerUser")
    public OwnerUser OwnerUser;
}
