/*
 * Describes one resource object of an evaluation as parsed from JSON by Gson, and flattens it into
 * a row of the evaluation resource object table behind a ContentResolver. It extends
 * DownloadableDocument and overrides its getContentValues. That method reads the inherited mDbId
 * and reduces the trace list to the last entry's dates. The nested EvaluationRessourceObjects
 * class holds the column names and URI and inserts a whole list in one bulkInsert call.
 */
package com.draledex.lib.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draledex.lib.data.evaldetailed.CopiesOriginal;
import com.draledex.lib.data.evaldetailed.CorrectedCopyFile;
import com.draledex.lib.data.evaldetailed.CorrectedTypeFile;
import com.draledex.lib.data.evaldetailed.LastTrace;
import com.draledex.lib.data.evaldetailed.Type;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;

import java.util.ArrayList;
import java.util.List;

public class EvaluationRessourceObject extends DownloadableDocument {

    /**
     * Gson fills the annotated fields from the named JSON keys, and these lists stay null when
     * their key is missing. Among the lists, only mTraces feeds the stored row.
     */
    @SerializedName("correctedTypeFiles")
    @Expose
    public List<CorrectedTypeFile> mCorrectedTypeFiles= null;


    @SerializedName("correctedCopyFiles")
    @Expose
    public List<CorrectedCopyFile> mCorrectedCopyFiles = null;


    @SerializedName("traces")
    @Expose
    public List<LastTrace> mTraces = null;

    @SerializedName("copiesOriginal")
    @Expose
    public List<CopiesOriginal> mCopiesOriginal = null;

    @SerializedName("annexes")
    @Expose
    public List<Object> mAnnexes = null;

    /**
     * Boxed, so a missing JSON id leaves null, and that null is what getContentValues writes for
     * the id column.
     */
    @SerializedName("id")
    @Expose
    public Integer mId;

    @SerializedName("title")
    @Expose
    public String mTitle;

    @SerializedName("mark")
    @Expose
    public int mMark;

    @SerializedName("type")
    @Expose
    public Type mType;

    @SerializedName("fileUrl")
    @Expose
    public String mFileUrl;

    @SerializedName("filename")
    @Expose
    public String mFilename;

    @SerializedName("motifRejet")
    @Expose
    public String mMotifRejet;

    /**
     * Typed as Object, so Gson keeps whatever JSON shape arrives. It is not written to the
     * database.
     */
    @SerializedName("code")
    @Expose
    public Object mCode;

    @SerializedName("ordre")
    @Expose
    public int mOrdre;

    /**
     * Boxed like mId, so it stays null when absent. It is not among the stored columns.
     */
    @SerializedName("roRvId")
    @Expose
    public Integer mRoRvId;


    /**
     * Needs mType to be non-null, since its code is read directly. The correction, copy and annex
     * lists are not stored.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_DB_INDEX, mDbId);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_ID, mId);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_FILENAME, mFilename);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_ORDRE, mOrdre);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TITLE,mTitle);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TYPE_CODE, mType.mCode);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_MARK, mMark);
        // Begin and end dates come from the last element of mTraces; with three traces, both come
        // from index 2. A null or empty list stores empty strings instead.
        String date ="";
        if(mTraces!= null && mTraces.size() >= 1 )
        {
            date = mTraces.get(mTraces.size()-1).mBeginDate;
        }
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TRACE_BEGIN, date);

        String endDate ="";
        if(mTraces!= null && mTraces.size() >= 1 )
        {
            endDate = mTraces.get(mTraces.size()-1).mEndDate;
        }

        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TRACE_END, endDate);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_MOTIF_REJET, mMotifRejet);
        cv.put(EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_FILE_URL, mFileUrl);
        return cv;
    }

    public static final class EvaluationRessourceObjects implements BaseColumns
    {
        // Names Provider uses for these columns
        public static final String TABLE_NAME = "table_evaluations_res_obj", ID = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_ID, FILENAME = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_FILENAME,
                ORDRE = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_ORDRE, TITLE = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TITLE, MARK = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_MARK,
                TRACE_END = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TRACE_END, MOTIF_REJET = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_MOTIF_REJET,
                CODE = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TYPE_CODE, TRACE_DEBUT = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_TRACE_BEGIN,
                URL = EvaluationRessourceObjects.EVALUATION_RESSOURCE_OBJECT_FILE_URL;
        // COLUMN IDENTIFIER STRING
        public static final String  EVALUATION_RESSOURCE_OBJECT_DB_INDEX = BaseColumns._ID;
        public static final String EVALUATION_RESSOURCE_OBJECT_ID ="evaluation_res_obj_id";
        public static final String EVALUATION_RESSOURCE_OBJECT_FILENAME = "evaluation_res_obj_filename";
        public static final String EVALUATION_RESSOURCE_OBJECT_ORDRE = "evaluation_res_obj_ordre";
        public static final String EVALUATION_RESSOURCE_OBJECT_TITLE = "evaluation_res_obj_title";
        public static final String EVALUATION_RESSOURCE_OBJECT_TYPE_CODE = "evaluation_res_obj_code";
        public static final String EVALUATION_RESSOURCE_OBJECT_MARK = "evaluation_res_obj_mark";
        public static final String EVALUATION_RESSOURCE_OBJECT_TRACE_BEGIN ="evaluation_res_obj_trace_debut";
        public static final String EVALUATION_RESSOURCE_OBJECT_TRACE_END = "evaluation_res_obj_trace_end";
        public static final String EVALUATION_RESSOURCE_OBJECT_MOTIF_REJET = "evaluation_res_obj_motif_rejet";
        public static final String EVALUATION_RESSOURCE_OBJECT_FILE_URL = "evaluation_res_obj_file_url";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.evaluationsressourcesobject";
        /**
         * Its last path segment is spelled like TABLE_NAME.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.draledex.schoolapp.data.Provider/table_evaluations_res_obj");


        /**
         * Sends one ContentValues per element, in list order, in a single bulkInsert call; every
         * element needs a non-null mType. An empty list sends an empty array.
         */
        public static void bulkInsert(Context context, ArrayList<EvaluationRessourceObject> evalArray)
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
