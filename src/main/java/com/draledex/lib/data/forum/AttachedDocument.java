package com.draledex.lib.data.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file attached to a forum question or answer: its name and the URL it is read from.
 */
public class AttachedDocument implements Serializable {

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("urlPath")
    public String urlPath;
}
