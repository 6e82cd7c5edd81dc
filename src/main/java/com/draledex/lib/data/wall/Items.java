/*
 * One page of wall data from Gson: the posts and a list of users, which WallContent.initUserMap
 * indexes by id.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.provider.User;

import java.io.Serializable;
import java.util.List;

/**
 * Items model
 */

public class Items implements Serializable {

    @SerializedName("posts")
    @Expose
    public List<Post> mPosts = null;
    @SerializedName("users")
    @Expose
    public List<User> mUsers = null;

}
