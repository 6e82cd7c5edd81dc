/*
 * Describes one evaluation from the server with its status, dates, mark and statements, as filled
 * by Gson. Three parent-context strings are not named by any SerializedName and are set afterwards
 * through addEssentialInformationParent. The CODE_ constants are status strings such as ENCOURS
 * and REFUSCORRECTION, which have no separators even where the constant names have them, so code
 * should compare against the constants and not retype the literals.
 */
package com.draledex.lib.data.evaluation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.evaldetailed.Statut;

import java.io.Serializable;
import java.util.List;

public class Evaluation implements Serializable {

    public static final String CODE_COMMENCE = "COMMENCE";
    public static final String CODE_EN_COURS = "ENCOURS";
    public static final String CODE_REALISATION = "REALISATION";
    public static final String CODE_REJETEE = "REJETEE";
    public static final String CODE_TRANSMIS = "TRANSMIS";
    public static final String CODE_CORRIGE = "CORRIGE";
    public static final String CODE_REFUS_CORRECTION = "REFUSCORRECTION";
    public static final String CODE_COMPLEMENTS = "COMPLEMENTS";

    @Expose
    @SerializedName("evaluationId")
    public Integer mEvaluationId;

    @Expose
    @SerializedName("title")
    public String mTitle;

    @Expose
    @SerializedName("startDate")
    public String mStartDate;

    @Expose
    @SerializedName("endDate")
    public String mEndDate;

    @Expose
    @SerializedName("mark")
    public Integer mMark;

    @Expose
    @SerializedName("code")
    public String mCode;

    @Expose
    @SerializedName("lastStatus")
    public Statut mLastStatus;

    @Expose
    @SerializedName("enonces")
    public List<Enonce> mEnonces = null;

    /**
     * Keeps "" only when the key is absent; an explicit JSON null replaces it with null.
     */
    @Expose
    @SerializedName("moduleDate")
    public String mModuleDate = "";

    /**
     * These three fields carry no SerializedName and start as ""; they record the enclosing
     * parcours and bloc.
     */
    public String mLibeleParcours = "";
    public String mTitleBloc = "";
    public String mParcoursId = "";

    /**
     * Overwrites all three fields at once; passing null replaces the "" defaults with null.
     */
    public void addEssentialInformationParent(String libele_parcours, String title_bloc, String parcours_id) {
        mLibeleParcours = libele_parcours;
        mTitleBloc = title_bloc;
        mParcoursId = parcours_id;
    }

}
