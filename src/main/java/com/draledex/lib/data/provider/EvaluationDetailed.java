/*
 * Describes one evaluation as received from JSON through Gson and flattens part of it into rows of
 * the evaluations table reached through a ContentResolver. The annotated fields map JSON keys,
 * while mDbId, mIdsModuleToWork, mEvaluationRessourceObjectsIds and mSavedFromDetailed exist only
 * locally. An instance can also be seeded from a lighter Evaluation, filling only what that object
 * carries. getContentValues turns an instance into a full row for the nested
 * EvaluationDetaileds.bulkInsert. getContentValuesForListUpdate gives the smaller set of columns
 * that the Evaluation-based constructor fills. EvaluationDetaileds also returns cursors by
 * evaluation_id or over all rows.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.evaldetailed.EvaluationCategory;
import com.draledex.lib.data.evaldetailed.EvaluationSubmitType;
import com.draledex.lib.data.evaldetailed.EvaluationTypeEnvoiAutoriseList;
import com.draledex.lib.data.evaldetailed.LastTrace;
import com.draledex.lib.data.evaldetailed.ModulesToWork;
import com.draledex.lib.data.evaluation.Evaluation;

import java.util.ArrayList;
import java.util.List;

public class EvaluationDetailed {

    @SerializedName("evaluationRessourceObjects")
    @Expose
    public List<EvaluationRessourceObject> mEvaluationRessourceObjects = null;

    @SerializedName("modulesToWork")
    @Expose
    public List<ModulesToWork> mModulesToWork = null;

    @SerializedName("evaluationTypeEnvoiAutoriseList")
    @Expose
    public List<EvaluationTypeEnvoiAutoriseList> mEvaluationTypeEnvoiAutoriseList = null;

    @SerializedName("evaluationCategory")
    @Expose
    public EvaluationCategory mEvaluationCategory;

    @SerializedName("evaluationId")
    @Expose
    public int mEvaluationId;

    @SerializedName("authorizedEquipment")
    @Expose
    public Object mAuthorizedEquipment;

    @SerializedName("evaluationSubmitType")
    @Expose
    public EvaluationSubmitType mEvaluationSubmitType;

    @SerializedName("preparationTime")
    @Expose
    public Object mPreparationTime;

    @SerializedName("difficulty")
    @Expose
    public int mDifficulty;

    @SerializedName("duration")
    @Expose
    public Object mDuration;

    @SerializedName("description")
    @Expose
    public String mDescription;

    @SerializedName("title")
    @Expose
    public String mTitle;

    @SerializedName("mark")
    @Expose
    public int mMark;

    @SerializedName("continuousMonitoring")
    @Expose
    public Boolean mContinuousMonitoring;

    @SerializedName("markDescription")
    @Expose
    public String mMarkDescription;

    @SerializedName("lastTrace")
    @Expose
    public LastTrace mLastTrace;

    @SerializedName("endDate")
    @Expose
    public String mEndDate;
    /**
     * Filled from the JSON key status despite the field name, and stored in the
     * evaluation_constraint column.
     */
    @SerializedName("status")
    @Expose
    public String mConstraint;

    /**
     * Taken from the JSON key accessDate; the Evaluation-based constructor fills it from
     * mModuleDate instead.
     */
    @SerializedName("accessDate")
    @Expose
    public String mAccessDateModule;


    @SerializedName("modeBrouillon")
    @Expose
    public Boolean mModeBrouillon;

    @SerializedName("dispoLms")
    @Expose
    public Boolean mDispoLms;

    @SerializedName("hasCopy")
    @Expose
    public Boolean mHasCopy;

    @SerializedName("nbCorrectionMax")
    @Expose
    public Integer mNbCorrectionMax;

    @SerializedName("copyReference")
    @Expose
    public String mCopyReference;

    @SerializedName("useModel")
    @Expose
    public Boolean mUseModel;

    /**
     * Local row index that getContentValues writes as _id. On a freshly built instance it is 0.
     */
    private int mDbId;
    /**
     * Module ids held as one string for the evaluation_modules_to_work column; the mModulesToWork
     * list itself is not stored.
     */
    public String mIdsModuleToWork;
    /**
     * Resource object ids held as one string for the evaluation_res_object_ids column, in place of
     * the mEvaluationRessourceObjects list.
     */
    private String mEvaluationRessourceObjectsIds;
    private boolean mSavedFromDetailed;

    /**
     * No-argument constructor that Gson can use. Every field keeps its default, so mLastTrace
     * stays null until the JSON supplies lastTrace.
     */
    public EvaluationDetailed() {
    }

    /**
     * Copies id, title, mark, end date and module access date from the Evaluation, and wraps its
     * last status in a new LastTrace, so mLastTrace.mStatut is whatever evaluation.mLastStatus
     * holds. Text fields the Evaluation lacks become empty strings, mDifficulty becomes -1 and the
     * nullable objects become null.
     */
    public EvaluationDetailed(Evaluation evaluation)
    {
        mEvaluationCategory =null;
        mEvaluationId = evaluation.mEvaluationId;
        mAuthorizedEquipment = "";
        mEvaluationSubmitType = null;
        mPreparationTime = "";
        mEvaluationRessourceObjects = null;
        mDifficulty = -1;
        mDuration = "";
        mDescription = "";
        mTitle = evaluation.mTitle;
        mMark = evaluation.mMark;
        mContinuousMonitoring = null;
        mMarkDescription = "";
        mModulesToWork =null;
        LastTrace lt = new LastTrace();
        lt.mStatut = evaluation.mLastStatus;
        mLastTrace = lt;
        mEndDate = evaluation.mEndDate;
        mConstraint = "";
        mAccessDateModule = evaluation.mModuleDate;
        mModeBrouillon = null;
        mDispoLms = null;
        mHasCopy = null;
        mNbCorrectionMax = null;
        mCopyReference = "";
        mEvaluationTypeEnvoiAutoriseList= null;
        mUseModel = null;
        mIdsModuleToWork = "";
        mEvaluationRessourceObjectsIds = "";
        mSavedFromDetailed = false;
    }
    /**
     * Requires mLastTrace and its mStatut to be non-null, since their fields are read directly.
     * The last trace is flattened into three columns: begin date, end date and status code. Only
     * these 15 columns are written; category, difficulty, duration and the boolean flags are not
     * stored.
     */
    private ContentValues getContentValues()
    {
        ContentValues cv = new ContentValues();
        cv.put(EvaluationDetaileds.EVALUATION_DB_INDEX, mDbId);
        cv.put(EvaluationDetaileds.EVALUATION_ID, mEvaluationId);
        cv.put(EvaluationDetaileds.EVALUATION_RES_OBJ_FK_IDS, mEvaluationRessourceObjectsIds);
        cv.put(EvaluationDetaileds.EVALUATION_DESCRIPTION, mDescription);
        cv.put(EvaluationDetaileds.EVALUATION_MARK, mMark);
        cv.put(EvaluationDetaileds.EVALUATION_TITLE, mTitle);
        cv.put(EvaluationDetaileds.EVALUATION_MARK_DESCRIPTION, mMarkDescription);
        cv.put(EvaluationDetaileds.EVALUATION_MODULES_TO_WORK, mIdsModuleToWork);
        cv.put(EvaluationDetaileds.EVALUATION_LAST_TRACE_BEGIN, mLastTrace.mBeginDate);
        cv.put(EvaluationDetaileds.EVALUATION_LAST_TRACE_END, mLastTrace.mEndDate);
        cv.put(EvaluationDetaileds.EVALUATION_STATUT_CODE, mLastTrace.mStatut.mCode);
        cv.put(EvaluationDetaileds.EVALUATION_CONSTRAINT, mConstraint);
        cv.put(EvaluationDetaileds.EVALUATION_MODULE_DATE_ACCESS, mAccessDateModule);
        cv.put(EvaluationDetaileds.EVALUATION_END_DATE, mEndDate);
        cv.put(EvaluationDetaileds.EVALUATION_COPY_REF, mCopyReference);


        return cv;
    }

    /**
     * Writes the six columns that the Evaluation-based constructor fills from real data, leaving
     * out _id and the detail-only columns. It also needs a non-null mLastTrace.mStatut.
     */
    private ContentValues getContentValuesForListUpdate() {
        ContentValues cv = new ContentValues();
        cv.put(EvaluationDetaileds.EVALUATION_ID, mEvaluationId);
        cv.put(EvaluationDetaileds.EVALUATION_TITLE, mTitle);
        cv.put(EvaluationDetaileds.EVALUATION_MARK, mMark);
        cv.put(EvaluationDetaileds.EVALUATION_STATUT_CODE, mLastTrace.mStatut.mCode);
        cv.put(EvaluationDetaileds.EVALUATION_END_DATE, mEndDate);
        cv.put(EvaluationDetaileds.EVALUATION_MODULE_DATE_ACCESS, mAccessDateModule);
        return cv;
    }


    // Inner class conatins static fields ( columns and uri) and static methods to interact with ContentProvider.
    public static final class EvaluationDetaileds implements BaseColumns {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_evaluations", ID = EvaluationDetaileds.EVALUATION_ID, RES_OBJECT_IDS = EvaluationDetaileds.EVALUATION_RES_OBJ_FK_IDS,
                TITLE = EvaluationDetaileds.EVALUATION_TITLE, DESCRIPTION = EvaluationDetaileds.EVALUATION_DESCRIPTION, MARK = EvaluationDetaileds.EVALUATION_MARK, MARK_DESCRIPTION = EvaluationDetaileds.EVALUATION_MARK_DESCRIPTION,
                MODULES_TO_WORK = EvaluationDetaileds.EVALUATION_MODULES_TO_WORK, LAST_TRACE_END = EvaluationDetaileds.EVALUATION_LAST_TRACE_END, MODULE_DATE_ACCESS = EvaluationDetaileds.EVALUATION_MODULE_DATE_ACCESS,
                END_DATE = EvaluationDetaileds.EVALUATION_END_DATE, COPY_REF = EvaluationDetaileds.EVALUATION_COPY_REF, STATUT_CODE = EvaluationDetaileds.EVALUATION_STATUT_CODE,
                CONSTRAINT = EvaluationDetaileds.EVALUATION_CONSTRAINT, LAST_TRACE_DEBUT = EvaluationDetaileds.EVALUATION_LAST_TRACE_BEGIN;

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.evaluations";
        /**
         * Its last path segment is spelled like TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_evaluations");

        // COLUMN IDENTIFIER STRING
        public static final String EVALUATION_DB_INDEX = BaseColumns._ID;
        public static final String EVALUATION_ID = "evaluation_id";
        public static final String EVALUATION_DESCRIPTION = "evaluation_description";
        public static final String EVALUATION_MARK = "evaluation_mark";
        public static final String EVALUATION_TITLE ="evaluation_title";
        public static final String EVALUATION_MARK_DESCRIPTION = "evaluation_mark_description";
        public static final String EVALUATION_MODULES_TO_WORK = "evaluation_modules_to_work";
        public static final String EVALUATION_RES_OBJ_FK_IDS = "evaluation_res_object_ids";
        public static final String EVALUATION_LAST_TRACE_BEGIN = "evaluation_last_trace_debut";
        public static final String EVALUATION_LAST_TRACE_END = "evaluation_last_trace_end";
        public static final String EVALUATION_STATUT_CODE = "evaluation_statut_code";
        public static final String EVALUATION_CONSTRAINT = "evaluation_constraint";
        public static final String EVALUATION_MODULE_DATE_ACCESS = "evaluation_module_date_access";
        public static final String EVALUATION_END_DATE = "evaluation_end_date";
        public static final String EVALUATION_COPY_REF = "evaluation_copy_ref";



        /**
         * Exact match on evaluation_id returning every column. The returned cursor may be null,
         * and the caller must close it.
         */
        public static Cursor getCursorFromId(Context context, String id)
        {
            return context.getContentResolver().query(CONTENT_URI,null, EVALUATION_ID+"=?", new String[]{id},null,null);
        }

        /**
         * Every row and column, in whatever order the provider returns, since no sort order is
         * passed.
         */
        public static Cursor getAllEval(Context context)
        {
            return context.getContentResolver().query(CONTENT_URI,null,null,null,null,null);
        }

        /**
         * Builds one ContentValues per element in list order and sends them in a single bulkInsert
         * call. Each element must meet getContentValues' rule of a non-null mLastTrace and
         * mStatut. An empty list sends an empty array.
         */
        public static void bulkInsert(Context context, ArrayList<EvaluationDetailed> evalArray)
        {
            ContentValues[] arrayCv = new ContentValues[evalArray.size()];
            for(int i =0; i < evalArray.size();i++)
            {
                arrayCv[i] = evalArray.get(i).getContentValues();
            }
            context.getContentResolver().bulkInsert(CONTENT_URI,arrayCv);

        }

    }
}
