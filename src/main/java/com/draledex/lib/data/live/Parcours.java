package com.draledex.lib.data.live;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A parcours a live is attached to; only its id is read.
 */
public class Parcours implements Serializable {

    @Expose
    @SerializedName("parcoursId")
    public Integer mParcoursId;
}
