// Stand-in for Play services' tasks API (com.google.android.gms:play-services-tasks), kept with the Firebase stand-ins: the completion callback of a Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
