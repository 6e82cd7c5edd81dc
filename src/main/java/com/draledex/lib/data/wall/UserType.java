/*
 * Serializable pair of a code and a label, read by Gson from the keys code and label.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserType implements Serializable {

    @SerializedName("code")
    @Expose
    public String mCode;
    @SerializedName("label")
    @Expose
    public String mLabel;

}
