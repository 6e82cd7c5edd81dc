/*
 * A status read by Gson as a code and a title; Serializable, so Java serialization can carry it.
 */
package com.draledex.lib.data.evaldetailed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Statut implements Serializable {

    @Expose
    @SerializedName("code")
    public String mCode;

    @Expose
    @SerializedName("title")
    public String mTitle;
}
