package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file attached to an event: its label, its type ("pdf", ...) and the URL it opens.
 */
public class AttachedFile implements Serializable {

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("filename")
    public String filename;
}
