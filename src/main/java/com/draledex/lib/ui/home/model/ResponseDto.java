/*
 * Wraps a JSON response whose "connexions" array Gson turns into a list of Connection entries.
 */
package com.draledex.lib.ui.home.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseDto {
    /**
     * Stays null, not empty, when the key is missing.
     */
    @SerializedName("connexions")
    @Expose
    private List<Connection> connexions = null;

    public List<Connection> getConnexions() {
        return connexions;
    }

    public void setConnexions(List<Connection> connexions) {
        this.connexions = connexions;
    }
}
