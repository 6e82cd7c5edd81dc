/*
 * Gson holder for an average and a count, typed as Object so Gson keeps whatever JSON type arrives
 * for each.
 */
package com.draledex.lib.data.services.elephorm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rating model.
 */

public class Rating {

    @SerializedName("average")
    @Expose
    public Object average;

    @SerializedName("count")
    @Expose
    public Object count;
}
