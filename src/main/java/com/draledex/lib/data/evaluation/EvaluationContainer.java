package com.draledex.lib.data.evaluation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One parcours of the evaluation list: its label and its blocs of evaluations.
 */
public class EvaluationContainer {

    @Expose
    @SerializedName("libelle")
    public String mLibelle;

    @Expose
    @SerializedName("blocs")
    public List<BlocEvaluation> mEvaluationBlocsList;
}
