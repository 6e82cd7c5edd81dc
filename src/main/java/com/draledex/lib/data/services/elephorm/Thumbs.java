/*
 * Gson holder for three image references, medium, big and small, each read as a string from its
 * same-named JSON key.
 */
package com.draledex.lib.data.services.elephorm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Thumbs model.
 */

public class Thumbs {

    @SerializedName("medium")
    @Expose
    public String medium;

    @SerializedName("big")
    @Expose
    public String big;

    @SerializedName("small")
    @Expose
    public String small;
}
