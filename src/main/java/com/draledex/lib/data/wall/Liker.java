/*
 * Serializable user summary for a wall like, filled either by Gson from the named JSON keys or
 * directly through the constructor, which takes every field in declaration order.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.Promotion;

import java.io.Serializable;
import java.util.List;

public class Liker implements Serializable {

    @SerializedName("userId")
    @Expose
    public Integer mId;

    @SerializedName("pseudo")
    @Expose
    public String mPseudo;

    @SerializedName("profilePicture")
    @Expose
    public String mProfilePicture;

    /**
     * Boxed Boolean, so it is null when the key is absent; using it in a condition without a null
     * check throws on unboxing.
     */
    @SerializedName("internal")
    @Expose
    public Boolean mIsInterne;

    @SerializedName("coverPicture")
    @Expose
    public String mCoverPicture;

    @SerializedName("userType")
    @Expose
    public UserType mUserType;

    @SerializedName("promotions")
    @Expose
    public List<Promotion> promotions = null;

    /**
     * Assigns each argument as given, with no null checks and no copying, so the promotions list
     * is shared with the caller.
     */
    public Liker(Integer id, String pseudo, String profilePicture, Boolean isInterne, String coverPicture, UserType userType, List<Promotion> promotions) {
        this.mId = id;
        this.mPseudo = pseudo;
        this.mProfilePicture = profilePicture;
        this.mIsInterne = isInterne;
        this.mCoverPicture = coverPicture;
        this.mUserType = userType;
        this.promotions = promotions;
    }
}
