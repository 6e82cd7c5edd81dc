/*
 * Holds the shared state of a network task that reports to java.util.Observable observers. A
 * constructor fixes the action type, the data to post, the id, the context and the optional
 * documents, and most constructors then call the subclass's execTask to start work at once.
 * Subclasses fill mRequestUrl, mCategory and mResult while they run, and callers read them back
 * through the getters. isNetworkRequired is a static lookup over action types, and equals compares
 * two tasks by their Gson JSON.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draledex.lib.data.provider.UploadableDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;

/**
 * Abstract Observable Task, parent of all Observable Task
 */
public abstract class AbstractObservableTask extends Observable implements Serializable {
    protected String mRequestUrl = "";
    protected String mCategory = "";
    /**
     * Default result, an error JSON object under the key ERROR. It stays the result whenever a
     * subclass sends no request, so callers that check for the ERROR prefix see a failure.
     */
    protected String mResult = "{\"ERROR\":\" Connexion impossible. Veuillez v\u00e9rifier l'\u00e9tat de votre connexion.\"}";
    protected final String mDataToPost;
    protected final String mId;
    protected final int mActionType;
    protected Context mContext;
    protected ArrayList<UploadableDocument> mListUploadableDocuments;

    /**
     * Leaves every field empty or zero, sets no context and starts nothing.
     */
    public AbstractObservableTask() {
        mDataToPost = "";
        mId = "";
        mActionType = 0;
    }

    public AbstractObservableTask(Context context, int actionType, String dataToPost, String id) {
        mDataToPost = dataToPost;
        mId = id;
        mActionType = actionType;
        // mContext is assigned before execTask because a subclass's task may read the context as
        // soon as it is created. execTask runs before any subclass constructor body or instance
        // field initializer.
        mContext = context;
        execTask();
    }

    public AbstractObservableTask(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> mListUploadableDocuments) {
        mContext = context;
        mDataToPost = dataToPost;
        mId = id;
        mActionType = actionType;
        this.mListUploadableDocuments = mListUploadableDocuments;
        execTask();
    }

    /**
     * Stores the same fields as the constructor above but never calls execTask, whatever execute
     * holds, so the caller decides when the task starts.
     */
    public AbstractObservableTask(Context context, int actionType, String dataToPost, String id, ArrayList<UploadableDocument> mListUploadableDocuments, boolean execute) {
        mContext = context;
        mDataToPost = dataToPost;
        mId = id;
        mActionType = actionType;
        this.mListUploadableDocuments = mListUploadableDocuments;
    }

    /**
     * Returns false only when actionType appears in the list. With {503, 504}, type 504 gives
     * false and type 500 gives true, and an empty list always gives true.
     */
    public static boolean isNetworkRequired(Integer[] listActionTypeToSave, int actionType) {
        boolean isRequired = true;
        for (int typetoSave : listActionTypeToSave) {
            if (typetoSave == actionType) {
                isRequired = false;
                break;
            }
        }
        return isRequired;
    }

    /**
     * Execute a particular action depending on the type of the task.
     * This method is call in the constructor of this class.
     */
    abstract void execTask();

    public String getmDataToPost() {
        return mDataToPost;
    }

    public String getmResult() {
        return mResult;
    }

    public String getmId() {
        return mId;
    }

    public String getmRequestUrl() {
        return mRequestUrl;
    }

    public String getmCategory() {
        return mCategory;
    }

    public int getmActionType() {
        return mActionType;
    }

    public Context getmContext() {
        return mContext;
    }

    public ArrayList<UploadableDocument> getmListUploadableDocuments() {
        return mListUploadableDocuments;
    }

    /**
     * Two tasks are equal when their Gson JSON forms match, so every field Gson serializes takes
     * part in the comparison. The context and the Observable state are left out.
     */
    public boolean equals(AbstractObservableTask o) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaringClass() == Observable.class
                        || Context.class.isAssignableFrom(f.getDeclaredClass());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        // A null o serializes to the text null, which never matches this task's JSON, so the
        // result is false.
        String json = gson.toJson(o);
        String jsonThis = gson.toJson(this);
        return json.equals(jsonThis);

    }
}
