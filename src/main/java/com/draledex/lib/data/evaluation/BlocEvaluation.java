/*
 * One bloc of evaluations read by Gson: a title, a parcours id and the evaluation list.
 */
package com.draledex.lib.data.evaluation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlocEvaluation {

    @Expose
    @SerializedName("title")
    public String mTitle;

    /**
     * Boxed, so null when absent.
     */
    @Expose
    @SerializedName("parcoursId")
    public Integer mParcoursId;

    @Expose
    @SerializedName("evaluations")
    public List<Evaluation> mEvaluationList;
}
