/*
 * Holds one entry of connection-time data as Gson reads it from JSON: time totals in seconds for
 * overall, web and mobile use, plus a date.
 */
package com.draledex.lib.ui.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Connection {
    /**
     * A JSON key that is missing leaves this float at 0.
     */
    @SerializedName("totalInSeconds")
    @Expose
    private float total;
    @SerializedName("webInSeconds")
    @Expose
    private float web;
    @SerializedName("mobileInSeconds")
    @Expose
    private float mobile;
    /**
     * Kept as raw text; no date format is parsed or checked here.
     */
    @SerializedName("date")
    @Expose
    private String date;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public float getWeb() {
        return web;
    }

    public void setWeb(float web) {
        this.web = web;
    }

    public float getMobile() {
        return mobile;
    }

    public void setMobile(float mobile) {
        this.mobile = mobile;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
