/*
 * Plain Gson data holder for an author record; Gson reads each public field from the JSON key
 * named in its @SerializedName and leaves it null when that key is absent.
 */
package com.draledex.lib.data.services.elephorm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Author model.
 */

public class Author {

    @SerializedName("fullname")
    @Expose
    public String fullname;
    @SerializedName("link")
    @Expose
    public String link;
    @SerializedName("picture")
    @Expose
    public String picture;
    @SerializedName("picture_small")
    @Expose
    public String pictureSmall;
    @SerializedName("picture_large")
    @Expose
    public String pictureLarge;

}
