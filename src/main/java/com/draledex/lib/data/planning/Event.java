package com.draledex.lib.data.planning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An event of the user's list, as counted by the live tiles. mParticipation is 0 (not
 * participating), 1 (participating) or 2 (maybe), null when not answered.
 */
public class Event {

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("startDate")
    public String mStartDate;

    @Expose
    @SerializedName("endDate")
    public String mEndDate;

    @Expose
    @SerializedName("viewed")
    public boolean mViewStatus;

    @Expose
    @SerializedName("participation")
    public Integer mParticipation;
}
