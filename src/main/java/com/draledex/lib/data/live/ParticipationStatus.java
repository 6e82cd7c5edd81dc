/*
 * The user's participation state for a live: a boxed participation value that stays null when
 * absent, and favorite and presence flags that default to false.
 */
package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ParticipationStatus implements Serializable {

    @Expose
    @SerializedName(value = "participation")
    public Integer mParticipation;

    @Expose
    @SerializedName(value = "favorited")
    public boolean mFavorited;

    @Expose
    @SerializedName(value = "presence")
    public boolean mPresence;

}
