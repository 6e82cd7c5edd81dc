/*
 * Keeps failed requests as a Gson JSON list in the default SharedPreferences under
 * "key_task_failed" and replays them. saveTask appends a task unless an equal one is already in
 * the in-memory list or in storage. executeTask reads and clears storage, then builds one task
 * object per entry, chosen by action code range, and registers itself as observer. update counts
 * the answers, raises fail counters or drops successful entries, and after the last answer writes
 * what is left through saveTasks, merged with entries saved in the meantime.
 */
package com.draledex.lib.comm.ObservableTask;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TaskFailedExecutor implements Serializable, Observer {

    private static TaskFailedExecutor INSTANCE;
    /**
     * Static list loaded by the last executeTask; update edits it in place and saveTask checks it
     * so an entry being replayed is not added twice.
     */
    private static List<TaskFailed> mTaskFailedList;
    /**
     * Number of replayed tasks still waiting for an answer; while it is above zero, executeTask
     * returns at once.
     */
    private int mTaskInQueue;
    private static final int MAXIMUM_NUMBER_OF_TASK = 20;
    private final Object lock1 = new Object();


    private TaskFailedExecutor() {

    }

    public static TaskFailedExecutor getInstance() {
        if (INSTANCE == null)
            INSTANCE = new TaskFailedExecutor();
        return INSTANCE;
    }

    /**
     * Merges the given list into what is stored now: stored entries stay, and given entries are
     * added unless an equal one is already stored. Example: stored [A], given [A2, B] where A2
     * equals A, result [A, B].
     */
    private void saveTasks(List<TaskFailed> taskFailedList, final Context context) {

        String list_task_failed_json = PreferenceManager.getDefaultSharedPreferences(context).getString("key_task_failed", "");
        if (!list_task_failed_json.isEmpty()) {
            Type type = new TypeToken<List<TaskFailed>>() {
            }.getType();
            Gson gson = new Gson();
            List<TaskFailed> old_list_task_failed = gson.fromJson(list_task_failed_json, type);
            if (taskFailedList != null) {
                for (TaskFailed item : taskFailedList) {
                    boolean found = false;
                    for (TaskFailed olditem : old_list_task_failed) {
                        if (olditem.equals(item)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        old_list_task_failed.add(item);
                    }
                }
            }
            taskFailedList = old_list_task_failed;
        }
        Gson gson = new Gson();
        String json = gson.toJson(taskFailedList);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_task_failed", json).apply();
    }

    /**
     * Checks for duplicates in two places, the list being replayed and the stored JSON; if an
     * equal entry exists in either, nothing is written.
     */
    public void saveTask(TaskFailed failedTask, Context context) {

        boolean dejaIn = false;
        if (mTaskFailedList != null) {
            for (TaskFailed item : mTaskFailedList) {
                if (item.equals(failedTask)) {
                    dejaIn = true;
                    break;
                }
            }
        }
        if (!dejaIn) {
            // Read, modify and write of the stored list; apply updates the in-memory preferences
            // at once, so the next read already sees the new entry.
            String list_task_failed_json = PreferenceManager.getDefaultSharedPreferences(context).getString("key_task_failed", "");
            List<TaskFailed> old_list_task_failed ;
            if (!list_task_failed_json.isEmpty()) {
                Type type = new TypeToken<List<TaskFailed>>() {
                }.getType();
                Gson gson = new Gson();
                old_list_task_failed = gson.fromJson(list_task_failed_json, type);
            }else{
                old_list_task_failed = new ArrayList<>();
            }
            boolean found = false;
            for (TaskFailed olditem : old_list_task_failed) {
                if (olditem.equals(failedTask)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                old_list_task_failed.add(failedTask);
            }
            Gson gson = new Gson();
            String json = gson.toJson(old_list_task_failed);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_task_failed", json).apply();
        }
    }

    public void executeTask(Context mContext) {
        synchronized (lock1) {
            // A previous replay still has unanswered tasks, so no second replay is started.
            if (mTaskInQueue > 0) return;
            String list_task_failed_json = PreferenceManager.getDefaultSharedPreferences(mContext).getString("key_task_failed", "");
            // Storage is emptied before replay; entries come back only through saveTasks in update
            // or through saveTask.
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("key_task_failed", "").apply();
            if (!list_task_failed_json.isEmpty()) {
                Type type = new TypeToken<List<TaskFailed>>() {
                }.getType();
                Gson gson = new Gson();
                mTaskFailedList = gson.fromJson(list_task_failed_json, type);
                // Set to the number of entries replayed below. update() lowers it once per answer,
                // and the list is written back only when it reaches zero.
                mTaskInQueue = 0;
                // Counts exactly the entries the loop below replays: fail counter under 4 and code
                // from 0 to 599. Example: counters 1, 2 and 4 give a count of 2.
                for (TaskFailed item : mTaskFailedList) {
                    if (item.mFailCounter < 4 && item.mActionType >= 0 && item.mActionType < 600) mTaskInQueue++;
                }
                for (TaskFailed item : mTaskFailedList) {
                    // Entries at 4 or more are not replayed but stay in mTaskFailedList, so
                    // saveTasks writes them back with the rest.
                    if (item.mFailCounter < 4) {
                        // The action type range selects the task family that replays it
                        if (item.mActionType >= 0 && item.mActionType < 100) {

                            // The task is only created and observed here; this loop makes no
                            // separate start call, and update must be registered so the pending
                            // count can drop.
                            ObservableTask task = new ObservableTask(mContext, item.mActionType, item.mDataTopost, item.mId);
                            task.addObserver(this);

                        } else if (item.mActionType >= 100 && item.mActionType < 200) {

                            ObservableTaskForum task = new ObservableTaskForum(mContext, item.mActionType, item.mDataTopost, item.mId, item.mDocuments);
                            task.addObserver(this);

                        } else if (item.mActionType >= 200 && item.mActionType < 300) {
                            ObservableTaskMessagerie task = new ObservableTaskMessagerie(mContext, item.mActionType, item.mDataTopost, item.mId, item.mDocuments);
                            task.addObserver(this);

                        } else if (item.mActionType == ObservableTaskMyTeam.TEAMS_GET_ALL_ACTIVE || item.mActionType == ObservableTaskMyTeam.TEAMS_GET_MEMBERS) {
                            // The team tasks share the 300 range; only these two are saved.
                            ObservableTaskMyTeam task = new ObservableTaskMyTeam(mContext, item.mActionType, item.mDataTopost, item.mId, item.mDocuments);
                            task.addObserver(this);

                        } else if (item.mActionType >= 300 && item.mActionType < 400) {
                            // Integer.parseInt needs a numeric mId and throws
                            // NumberFormatException for a null or non-numeric one.
                            ObservableTaskPlanningEvent task = new ObservableTaskPlanningEvent(mContext, item.mActionType, Integer.parseInt(item.mId), item.mDataTopost);
                            task.addObserver(this);

                        } else if (item.mActionType >= 400 && item.mActionType < 500) {
                            ObservableTaskWall task = new ObservableTaskWall(mContext, item.mActionType, item.mDataTopost, item.mId, item.mDocuments);
                            task.addObserver(this);

                        } else if (item.mActionType >= 500 && item.mActionType < 600) {
                            ObservableTaskEval task = new ObservableTaskEval(mContext, item.mActionType, item.mDataTopost, item.mId);
                            task.addObserver(this);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called once for each answering task registered in executeTask.
        mTaskInQueue--;
        // Every observable registered in executeTask extends AbstractObservableTask, so this cast
        // holds for them.
        AbstractObservableTask abstractObservableTask = (AbstractObservableTask) o;
        // Uses the same error prefix check as onPostExecute in the task classes.
        if (abstractObservableTask.getmResult().startsWith("{\"ERROR\":\"")) {
            for (TaskFailed item : mTaskFailedList) {
                // A copy of the answering task is compared; its null source matches any stored
                // source, and every equal entry gets its counter raised.
                TaskFailed tf = new TaskFailed(abstractObservableTask);
                if (item.equals(tf)) {
                    item.mFailCounter++;
                }
            }
        } else {
            for (TaskFailed item : mTaskFailedList) {
                TaskFailed tf = new TaskFailed(abstractObservableTask);
                if (item.equals(tf)) {
                    // Removing and then breaking at once keeps the for-each iterator from being
                    // used after the list changes; only the first equal entry is removed.
                    mTaskFailedList.remove(item);
                    break;
                }
            }
        }
        // Persist the remaining tasks once every replayed task has answered
        if (mTaskInQueue == 0) {
            // The context is taken from the last task to answer, since executeTask keeps none.
            saveTasks(mTaskFailedList, abstractObservableTask.getmContext());
        }
    }
}
