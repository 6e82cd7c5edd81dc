/*
 * Plain Gson and Serializable holder for a school's configuration as sent by the server: identity,
 * contact addresses, opening hours, tracking and help identifiers, and store and blog URLs. Each
 * public field maps to exactly one JSON key. The keys mix casing (EmailCompta, EmailAdv,
 * PedagoOpenHours and HelpVideoId start with a capital), so the SerializedName values, not the
 * field names, must match the payload. Every field is a String or an Integer, so a missing key
 * leaves its field null.
 */
package com.draledex.lib.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SchoolInfoInit implements Serializable {

    /**
     * Fixed so that objects written with Java serialization stay readable while the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 5652764590234823578L;

    @Expose
    @SerializedName("id")
    public Integer id;

    @Expose
    @SerializedName("libelle")
    public String libelle;

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("dns")
    public String dns;

    @Expose
    @SerializedName("dyb")
    public String dyb;

    @Expose
    @SerializedName("website")
    public String website;

    @Expose
    @SerializedName("telephone")
    public String telephone;

    @Expose
    @SerializedName("emailPedagogie")
    public String emailPedagogie;

    @Expose
    @SerializedName("emailEmploi")
    public String emailEmploi;

    @Expose
    @SerializedName("EmailCompta")
    public String emailCompta;

    @Expose
    @SerializedName("EmailAdv")
    public String emailAdv;

    @Expose
    @SerializedName("PedagoOpenHours")
    public String pedagoOpenHours;

    @Expose
    @SerializedName("gTagManagerId")
    public String gTagManagerId;

    @Expose
    @SerializedName("HelpVideoId")
    public String helpVideoId;

    @Expose
    @SerializedName("urlUserReport")
    public String urlUserReport;

    @Expose
    @SerializedName("organismeCode")
    public String organismeCode;

    @Expose
    @SerializedName("urlPlayStore")
    public String urlPlayStore;

    @Expose
    @SerializedName("urlAppStore")
    public String urlAppStore;

    @Expose
    @SerializedName("urlBlog")
    public String urlBlog;

}
