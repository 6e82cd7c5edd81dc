package com.draledex.lib.data.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The author of a forum question, answer or comment.
 */
public class OwnerUser implements Serializable {

    @Expose
    @SerializedName("pseudo")
    public String pseudo;

    @Expose
    @SerializedName("isInterne")
    public Boolean isInterne = false;
}
