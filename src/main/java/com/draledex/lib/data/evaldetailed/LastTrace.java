/*
 * Gson fills it with a status and begin and end dates, the dates kept as raw strings.
 */
package com.draledex.lib.data.evaldetailed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastTrace {

    @Expose
    @SerializedName("statut")
    public Statut mStatut;

    @Expose
    @SerializedName("beginDate")
    public String mBeginDate;

    @Expose
    @SerializedName("endDate")
    public String mEndDate;
}
