package com.draledex.lib.data.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A forum question, as listed (under "Content") or in detail with its answers and comments.
 * Tags are ';'-separated. IsUpvoted is null when the user has not voted. AcceptedAnswer is kept
 * apart from Answers.
 */
public class QuestionDetailed implements Serializable {

    @Expose
    @SerializedName("Id")
    public Integer Id;

    @Expose
    @SerializedName("Title")
    public String Title;

    @Expose
    @SerializedName("Body")
    public String Body;

    @Expose
    @SerializedName("Tags")
    public String Tags;

    @Expose
    @SerializedName("CreationDate")
    public String CreationDate;

    @Expose
    @SerializedName("UpdateDate")
    public String UpdateDate;

    @Expose
    @SerializedName("Score")
    public int Score;

    @Expose
    @SerializedName("ViewCount")
    public int ViewCount;

    @Expose
    @SerializedName("AnswersCount")
    public int AnswersCount;

    @Expose
    @SerializedName("category")
    public Category category;

    @Expose
    @SerializedName("OwnerUserId")
    public Integer OwnerUserId;

    @Expose
    @SerializedName("OwnerUser")
    public OwnerUser OwnerUser;

    @Expose
    @SerializedName("IsFavorited")
    public Boolean IsFavorited;

    @Expose
    @SerializedName("IsUpvoted")
    public Boolean IsUpvoted;

    @Expose
    @SerializedName("IsCertified")
    public Boolean IsCertified;

    @Expose
    @SerializedName("AcceptedAnswerId")
    public Integer AcceptedAnswerId;

    @Expose
    @SerializedName("AcceptedAnswer")
    public Answer AcceptedAnswer;

    @Expose
    @SerializedName("Answers")
    public List<Answer> Answers = new ArrayList<>();

    @Expose
    @SerializedName("ForumComments")
    public List<ForumComment> ForumComments = new ArrayList<>();

    @Expose
    @SerializedName("ressourceId")
    public String ressourceId;

    @Expose
    @SerializedName("documentList")
    public List<AttachedDocument> documentList = new ArrayList<>();

    /**
     * Whether a trainer has marked the question as handled.
     */
    @Expose
    @SerializedName("IsHandled")
    public boolean mIsHandled;
}
