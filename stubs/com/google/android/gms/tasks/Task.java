// Stand-in for Play services' tasks API (com.google.android.gms:play-services-tasks), kept with the Firebase stand-ins: the result of an asynchronous operation.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Completed once, through its TaskCompletionSource. Listeners are called on the main thread, also
 * when added after completion.
 */
public class Task<TResult> {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    Task() {
    }

    public synchronized boolean isComplete() {
        return mComplete;
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    /**
     * Unlike Play services, which throws IllegalStateException for an unfinished task and
     * RuntimeExecutionException for a failed one, this stub gives null before completion and
     * throws IllegalStateException wrapping the failure.
     */
    public synchronized TResult getResult() {
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!mComplete) {
                mListeners.add(listener);
                return this;
            }
        }
        mMainHandler.post(() -> listener.onComplete(this));
        return this;
    }

    void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> listeners;
        synchronized (this) {
            if (mComplete) {
                throw new IllegalStateException("Task is already complete");
            }
            mComplete = true;
            mResult = result;
            mException = exception;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (OnCompleteListener<TResult> listener : listeners) {
            mMainHandler.post(() -> listener.onComplete(this));
        }
    }
}
