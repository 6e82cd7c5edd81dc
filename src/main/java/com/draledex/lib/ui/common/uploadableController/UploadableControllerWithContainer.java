/*
 * Shows each upload document as a row in a bound LinearLayout and keeps that row in step with its
 * upload task. When the base controller reports a new document, a view holder is built, inserted
 * into the container and recorded in two maps, one keyed by task id and one by holder; removal and
 * list clearing undo both. Every uploader callback first runs the base handler, then posts to the
 * UI thread a lookup from task id to holder to document and redraws the name and/or progress bar
 * from the document's upload status. Taps on a row cancel a running task, retry a failed or
 * canceled one, or remove a finished document. bindContainerView has to be called before any
 * document is added or removed.
 */
package com.draledex.lib.ui.common.uploadableController;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.module_presentation_base.viewHolders.UploadAttachmentViewHolder;
import com.studilib.R;

import java.io.File;
import java.util.HashMap;

import belvonex.loaderManager.tasks.LoaderTask;
import belvonex.loaderManager.tasks.entities.TaskProgression;
import belvonex.loaderManager.validation.Validator;
import belvonex.uploaderManager.domain.tasks.UploaderTask;
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult;

public class UploadableControllerWithContainer extends UploadableController {

    private static String TAG = "UploadableControllerWithContainer";

    /**
     * Stays null until bindContainerView. resetView checks for null, but clear,
     * onNewUploadableDocumentAdded and onUploadDocumentRemoved use it directly, so the container
     * must be bound first.
     */
    private LinearLayout mLlContainerAttachedDocuments;

    /**
     * The delete handler casts the controller's stored listener to this type, so a listener given
     * to this controller needs to implement it to get removal events.
     */
    public interface Listener extends UploadableController.Listener {
        /**
         * Called only when the user taps delete on a row whose task is missing or terminated, with
         * the file's name from the task-id-to-file map. It is called before removeUpload runs for
         * that document.
         */
        void onUploadRemovedByUser(final String content, final UploadableDocument uploadableDocument);
    }

    // Mappings
    private final HashMap<Long, UploadAttachmentViewHolder> mTaskIdToViewHolderMapping = new HashMap<>();
    /**
     * The two maps are inverses of each other. They are filled together in
     * populateMappersOnNewDocAdded and emptied together in onUploadDocumentRemoved and
     * clearAllLists. Click listeners capture only their holder, so they go holder to document
     * through this map, while task callbacks go task id to holder to document.
     */
    private final HashMap<UploadAttachmentViewHolder, UploadableDocument> mHolderToDocumentMapping = new HashMap<>();

    /**
     * Basic constructor for UploadableControllerWithContainer
     *
     * @param activity the parent activity
     */
    public UploadableControllerWithContainer(final Activity activity) {
        super(activity);
    }

    /**
     * @param containerAttachedDocuments The view where all attached document should be displayed
     */
    public void bindContainerView(final LinearLayout containerAttachedDocuments) {
        mLlContainerAttachedDocuments = containerAttachedDocuments;
    }

    /**
     * Remove all the attached documents from the screen.
     * The lists containing the documents are not cleared!
     */
    public void resetView() {
        // The null check lets this run before binding. The maps are left as they are, so later
        // task callbacks still find holders whose views are no longer on screen.
        if (mLlContainerAttachedDocuments != null) {
            mLlContainerAttachedDocuments.removeAllViews();
        }
    }

    @Override
    public void clear() {
        // The base state is reset first, then every row is removed. Unlike resetView, there is no
        // null check here, so the container must already be bound.
        super.clear();
        mLlContainerAttachedDocuments.removeAllViews();
    }

    /**
     * Creates a new ViewHolder with the given document
     *
     * @param doc the document to display with this holder
     * @return a new ViewHolder containing the given document
     */
    private UploadAttachmentViewHolder createNewViewHolder(final UploadableDocument doc) {
        // The row is inflated with the controller's activity and starts with the shortened file
        // name from buildShortFileName.
        final UploadAttachmentViewHolder holder = UploadAttachmentViewHolder.newInstance(LayoutInflater.from(getActivity()), buildShortFileName(doc.getFileName()));

        // Deletion icon
        holder.mIvDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The document is looked up at click time rather than captured, so a row removed
                // from the maps only logs an error when tapped.
                final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                if (uploadableDocument != null) {
                    final UploaderTask task = mUploaderManager.getTask(uploadableDocument.getTaskId());
                    // A missing task counts as not running, so tapping delete on such a row goes
                    // straight to removal.
                    final boolean isUploadTaskRunning = (task != null && !task.isTaskTerminated());
                    if (isUploadTaskRunning) {
                        // Only the upload is cancelled and the row stays. onTaskCanceled later
                        // redraws it as canceled, and a second tap then removes it.
                        mUploaderManager.cancel(uploadableDocument.getTaskId());
                    }
                    else {
                        final String fileName = mTaskIdToFileMapping.get(uploadableDocument.getTaskId()).getName();
                        final Listener listener = (Listener) mListener;
                        if (listener != null) {
                            listener.onUploadRemovedByUser(fileName, uploadableDocument);
                        }
                        removeUpload(uploadableDocument);
                    }
                }
                else {
                    Log.e(TAG, "DeleteHolder OnClickListener(): Remove document failed! Document not found in hashMap!!!");
                }
            }
        });

        // Container view cancel/resume action
        holder.mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                if (uploadableDocument != null) {
                    final LoaderTask task = mUploaderManager.getTask(uploadableDocument.getTaskId());
                    // With no task known for this document, a tap on the row does nothing.
                    if (task == null) {
                        return;
                    }

                    // If task not terminated: cancel the task
                    if (!task.isTaskTerminated()) {
                        mUploaderManager.cancel(uploadableDocument.getTaskId());
                    }
                    else {
                        // Task is terminated: retry if it failed or was already canceled
                        if (task.getStatus() == LoaderTask.TaskStatus.FAILED || task.getStatus() == LoaderTask.TaskStatus.CANCELED) {
                            mUploaderManager.retryTask(task.getTaskId(), UploadableControllerWithContainer.this);
                        }
                    }
                }
                else {
                    Log.e(TAG, "ContainerHolder OnClickListener(): cancel/resume upload failed! Document not found in hashMap!!!");
                }
            }
        });

        // Update holder
        holder.setDocumentIcon(doc.getFilePath(), true);
        updateDocumentName(holder, doc);
        updateProgressBarStatus(holder, doc);

        // Return the computed holder
        return holder;
    }

    private void populateMappersOnNewDocAdded(final UploadableDocument uploadabledocument, final UploadAttachmentViewHolder holder) {
        // Both maps are written here. If a second document arrives with a task id already present,
        // the id now points to the new holder and the old holder stays in the holder map.
        mTaskIdToViewHolderMapping.put(uploadabledocument.getTaskId(), holder);
        mHolderToDocumentMapping.put(holder, uploadabledocument);
    }

    @Override
    protected void onNewUploadableDocumentAdded(final UploadableDocument uploadabledocument, final File docFile) {
        // The base handler runs first, so its own records for this document exist before the row
        // is built.
        super.onNewUploadableDocumentAdded(uploadabledocument, docFile);

        final UploadAttachmentViewHolder vh = createNewViewHolder(uploadabledocument);
        // The row is added to the screen before the maps are filled. This is harmless because the
        // click handlers resolve their document only when tapped.
        mLlContainerAttachedDocuments.addView(vh.mContainer, DEFAULT_INSERTION_POSITION);
        populateMappersOnNewDocAdded(uploadabledocument, vh);
    }

    @Override
    protected void clearAllLists() {
        // Only the bookkeeping is cleared; rows already on screen stay until clear or resetView
        // removes them.
        super.clearAllLists();
        mTaskIdToViewHolderMapping.clear();
        mHolderToDocumentMapping.clear();
    }

    @Override
    protected void onUploadDocumentRemoved(final UploadableDocument uploadableDocument) {
        super.onUploadDocumentRemoved(uploadableDocument);

        // Get view holder and remove it from mapping lists and screen view
        final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(uploadableDocument.getTaskId());
        if (holder != null) {
            mLlContainerAttachedDocuments.removeView(holder.mContainer);
            mHolderToDocumentMapping.remove(holder);
            mTaskIdToViewHolderMapping.remove(uploadableDocument.getTaskId());
        }
        else {
            Log.e(TAG, " : removeDocFromLists() - holder is NULL!!!");
        }
    }

    /**
     * Update the document name in the displayed ViewHolder.
     * Has nothing to do with the actual uploadableDocument object passed as argument!
     *
     * @param holder           the view holder to update
     * @param uploadableDocument the uploadableDocument from which we take the uploadStatus
     */
    private void updateDocumentName(UploadAttachmentViewHolder holder, UploadableDocument uploadableDocument) {
        // Status 7: canceled
        if (uploadableDocument.getUploadStatus() == 7) {
            // The status message replaces the file name and is shown in red bold italic. The final
            // branch restores the short name, the normal style and dark grey, so a retried row
            // gets its normal look back when onTaskStarted redraws it.
            holder.mTvDocumentName.setText(getActivity().getString(R.string.textview_upload_message_canceled_task));
            holder.mTvDocumentName.setTextColor(getActivity().getResources().getColor(R.color.red));
            holder.mTvDocumentName.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        // Status 6: failed
        else if (uploadableDocument.getUploadStatus() == 6) {
            holder.mTvDocumentName.setText(getActivity().getString(R.string.textview_upload_message_failed_task));
            holder.mTvDocumentName.setTextColor(getActivity().getResources().getColor(R.color.red));
            holder.mTvDocumentName.setTypeface(null, Typeface.BOLD_ITALIC);
        }
        else {
            holder.mTvDocumentName.setText(buildShortFileName(uploadableDocument.getFileName()));
            holder.mTvDocumentName.setTypeface(null, Typeface.NORMAL);
            holder.mTvDocumentName.setTextColor(getActivity().getResources().getColor(R.color.dark_grey));
        }
    }

    /**
     * Manages the progress bar uploadStatus based on the upload uploadStatus of the uploadableDocument.
     *
     * @param holder           the view holder to update
     * @param uploadableDocument the given uploadableDocument of this view holder
     */
    private void updateProgressBarStatus(UploadAttachmentViewHolder holder, UploadableDocument uploadableDocument) {
        // Status 2: upload in progress
        if (uploadableDocument.getUploadStatus() == 2) {
            // With progress 40 the bar shows 40 determinately. With progress 100 it is set to 100
            // and then switched to indeterminate, because the status is still in progress. This
            // branch does not change the bar's visibility.
            holder.updateProgressBar(uploadableDocument.getUploadProgress());
            if (uploadableDocument.getUploadProgress() == 100) {
                holder.setProgressBarIndeterminate(true);
            }
        }
        // Status 4: post-processing
        else if (uploadableDocument.getUploadStatus() == 4) {
            // Post-processing has no measurable progress, so the bar is shown and set to
            // indeterminate.
            holder.showProgressBar(true);
            holder.setProgressBarIndeterminate(true);
        }
        else {
            // Any other status hides the bar, for example failed (6) or canceled (7).
            holder.showProgressBar(false);
        }
    }

    @Override
    public void onTaskStarted(final UploaderTask loaderTask) {
        // The base handler always runs. The screen update is skipped only when the controller no
        // longer has an activity.
        super.onTaskStarted(loaderTask);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's file name
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // Only the name is redrawn here. This clears a canceled or failed message
                        // left from an earlier attempt, while the bar waits for the next progress
                        // or processing callback.
                        updateDocumentName(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskDone(final UploaderTask loaderTask, final UploaderTaskResult taskResult) {
        super.onTaskDone(loaderTask, taskResult);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // Only the progress bar is refreshed. The name keeps whatever
                        // updateDocumentName last set.
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskPreProcessing(final UploaderTask loaderTask) {
        super.onTaskPreProcessing(loaderTask);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // The bar is redrawn from the document's status at this point, which
                        // decides whether it is shown, determinate or hidden.
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskPostProcessing(final UploaderTask loaderTask) {
        super.onTaskPostProcessing(loaderTask);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // If the document's status is 4 at this point, the bar is shown as
                        // indeterminate.
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskProgress(final UploaderTask loaderTask, final TaskProgression taskProgress) {
        super.onTaskProgress(loaderTask, taskProgress);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // The bar value comes from the document's stored progress, not from
                        // taskProgress, so it shows whatever the base handler recorded for this
                        // task.
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskFailed(final UploaderTask loaderTask, final LoaderTask.TaskFailureCause cause) {
        super.onTaskFailed(loaderTask, cause);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's file name and progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // Both the name and the bar are redrawn, so the status message and the
                        // bar's visibility change together.
                        updateDocumentName(holder, uploadableDocument);
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskCanceled(final UploaderTask loaderTask) {
        super.onTaskCanceled(loaderTask);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's file name and progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // The name is redrawn with the canceled or failed message the status calls
                        // for, and the bar is hidden unless the status is 2 or 4.
                        updateDocumentName(holder, uploadableDocument);
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }

    @Override
    public void onTaskRejected(final UploaderTask loaderTask, final Validator.Validity fileValidity) {
        super.onTaskRejected(loaderTask, fileValidity);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Update screen
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update view holder's file name and progress bar
                final UploadAttachmentViewHolder holder = mTaskIdToViewHolderMapping.get(loaderTask.getTaskId());
                if (holder != null) {
                    // Get associated document
                    final UploadableDocument uploadableDocument = mHolderToDocumentMapping.get(holder);
                    if (uploadableDocument != null) {
                        // The rejection is shown the same way as a failure or cancellation: both
                        // the name and the bar follow the document's status as the base handler
                        // left it.
                        updateDocumentName(holder, uploadableDocument);
                        updateProgressBarStatus(holder, uploadableDocument);
                    }
                }
            }
        });
    }
}
