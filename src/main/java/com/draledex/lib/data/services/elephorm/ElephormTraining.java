/*
 * Gson data holder for one training item; every field is a string except the duration, and each
 * field stays null when its JSON key is missing.
 */
package com.draledex.lib.data.services.elephorm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ElephormTraining model.
 */

public class ElephormTraining {

    @SerializedName("_id")
    @Expose
    public String mId;

    @SerializedName("title")
    @Expose
    public String mTitle;

    @SerializedName("subtitle")
    @Expose
    public String mSubtitle;

    @SerializedName("description")
    @Expose
    public String mDescription;

    @SerializedName("ean13")
    @Expose
    public String mEan13;

    @SerializedName("category")
    @Expose
    public String mCategory;

    @SerializedName("poster")
    @Expose
    public String mImageLink;

    @SerializedName("type")
    @Expose
    public String mType;

    /**
     * Boxed Integer rather than int, so a missing or null duration stays null instead of 0, and
     * unboxing it without a check throws.
     */
    @SerializedName("duration")
    @Expose
    public Integer mDuration;

    @SerializedName("publishedDate")
    @Expose
    public String mPublishedDate;
}
