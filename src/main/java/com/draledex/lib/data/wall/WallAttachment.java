/*
 * Serializable file reference with a filename and a label, read by Gson or built by the
 * constructor.
 */
package com.draledex.lib.data.wall;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * WallAttachment model.
 */

public class WallAttachment implements Serializable {

    @SerializedName("filename")
    @Expose
    public String mFilename;

    @SerializedName("label")
    @Expose
    public String mLabel;

    /**
     * Stores both arguments as given, null included.
     */
    public WallAttachment(String filename, String label) {
        this.mFilename = filename;
        this.mLabel = label;
    }

}
