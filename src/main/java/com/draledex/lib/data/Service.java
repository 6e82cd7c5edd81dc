package com.draledex.lib.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A mediatheque service of the planning's "services" block: its code (see
 * MediathequeServicesList), label, thumbnail URL and the URL it opens.
 */
public class Service implements Serializable {

    @Expose
    @SerializedName("code")
    public String mCode;

    @Expose
    @SerializedName("libelle")
    public String mLibelle;

    @Expose
    @SerializedName("vignette")
    public String mVignette;

    @Expose
    @SerializedName("url")
    public String mUrl;
}
