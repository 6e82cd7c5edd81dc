/*
 * Serializable record of one request whose server answer was an error; TaskFailedExecutor stores
 * it as JSON and later rebuilds it to replay the request. It is either filled from explicit values
 * or copied from a live task, and equals decides which records count as duplicates.
 */
package com.draledex.lib.comm.ObservableTask;

import com.draledex.lib.data.provider.UploadableDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class TaskFailed implements Serializable{
    String mSource;
    int mActionType;
    String mId;
    String mRequestUrl;
    String mCategorie;
    String mDataTopost;
    ArrayList<UploadableDocument> mDocuments;
    /**
     * Starts at 1; TaskFailedExecutor.update adds one for each further error, and replay stops
     * once it reaches 4.
     */
    int mFailCounter = 1;

    public TaskFailed(int actionType, String id, String requestUrl, String categorie, String dataTopost, ArrayList<UploadableDocument> mDocuments, String source) {
        this.mActionType = actionType;
        this.mId = id;
        this.mRequestUrl = requestUrl;
        this.mCategorie = categorie;
        this.mDataTopost = dataTopost;
        this.mDocuments = mDocuments;
        this.mSource = source;
    }

    /**
     * mSource is not copied here and stays null, which equals treats as matching any source.
     */
    public TaskFailed(AbstractObservableTask abstractObservableTask) {
        this.mActionType = abstractObservableTask.getmActionType();
        this.mId = abstractObservableTask.getmId();
        this.mRequestUrl = abstractObservableTask.getmRequestUrl();
        this.mCategorie = abstractObservableTask.getmCategory();
        this.mDataTopost = abstractObservableTask.getmDataToPost();
        this.mDocuments = abstractObservableTask.getmListUploadableDocuments();
    }

    /**
     * An overload taking TaskFailed, not an override of Object.equals, so only direct calls use
     * it. mDocuments and mFailCounter are ignored, and a null source on either side matches.
     */
    public boolean equals(TaskFailed task2) {
        return (this.mActionType == task2.mActionType &&
                Objects.equals(this.mId, task2.mId) &&
                Objects.equals(this.mRequestUrl, task2.mRequestUrl) &&
                Objects.equals(this.mCategorie, task2.mCategorie) &&
                Objects.equals(this.mDataTopost, task2.mDataTopost) &&
                (this.mSource == null || task2.mSource == null || Objects.equals(this.mSource, task2.mSource)));
    }

}
