/*
 * One page of wall content. Gson fills the items and the next-page flag, and initUserMap must then
 * be called to index the users by id before mUserMap is read.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.User;

import java.io.Serializable;
import java.util.HashMap;

/**
 * WallContent model.
 */

public class WallContent implements Serializable {

    @SerializedName("items")
    @Expose
    public Items mItems;

    @SerializedName("nextPage")
    @Expose
    public boolean mIsnextPage;

    public HashMap<Integer, User> mUserMap = new HashMap<>();

    /**
     * Throws NullPointerException if the items or their users list is null; when two users share
     * an id, the last one wins.
     */
    public void initUserMap() {
        for (User u : mItems.mUsers) {
            mUserMap.put(u.mId, u);
        }
    }
}
