/*
 * Top-level response holding a list of lives and the users they reference, both starting as empty
 * lists. mapUser has no SerializedName and starts empty; Gson does not fill it from the users key.
 */
package com.draledex.lib.data.live;

import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.User;

import java.util.ArrayList;
import java.util.List;

public class LivesContainer {

    @Expose
    @SerializedName("events")
    public List<Live> mLives = new ArrayList<>();

    @Expose
    @SerializedName("users")
    public List<User> mTempCacheUsers = new ArrayList<>();

    public SparseArray<User> mapUser = new SparseArray<>();
}
