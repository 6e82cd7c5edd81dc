package com.draledex.lib.data.forum;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A forum category. color is a hex colour without its '#', e.g. "3F51B5".
 */
public class Category implements Serializable {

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
    @SerializedName("color")
    public String color;
}
