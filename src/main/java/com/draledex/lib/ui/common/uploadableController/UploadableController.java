package com.draledex.lib.ui.common.uploadableController;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidator;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.belvonex.uploaderManager.presentation.UploaderManagerBuilder;
import com.draledex.belvonex.uploaderManager.presentation.processors.ImagePostprocessor;
import com.draledex.belvonex.uploaderManager.presentation.processors.ImagePreprocessor;
import com.draledex.module_presentation_base.helpers.AndroidFile;
import com.studilib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import belvonex.loaderManager.tasks.LoaderTask;
import belvonex.loaderManager.tasks.entities.NetworkTaskData;
import belvonex.loaderManager.tasks.entities.TaskProgression;
import belvonex.loaderManager.validation.Validator;
import belvonex.uploaderManager.domain.manager.UploaderManager;
import belvonex.uploaderManager.domain.report.UploaderReport;
import belvonex.uploaderManager.domain.tasks.UploaderTask;
import belvonex.uploaderManager.domain.tasks.UploaderTaskBuilder;
import belvonex.uploaderManager.domain.tasks.entities.InputDataUploader;
import belvonex.uploaderManager.domain.tasks.entities.UploaderTaskResult;

/**
 * This class controls the upload manager related tasks. It gives easy access to the user by only
 * asking to provide the file to upload. {@link #uploadFile(File)}, {@link #removeUpload(UploadableDocument)}, etc.
 *
 * Invalid files are discarded during the tasks launching
 */
public class UploadableController implements UploaderManager.Listener, UploaderTask.Listener {
  //---- Debug and const references
  protected static String TAG = "UploadableController";
  /**
   * Index 0 puts the newest document first in both the document list and the path list.
   */
  protected static int DEFAULT_INSERTION_POSITION = 0;
  private static final String UPLOADABLE_DOC_LIST_KEY = "uploadableDocs";
  private static final int UPLOADER_SLOT_SIZE = 10; // Unused
  private ArrayList<String> mFilePathList = new ArrayList<>();
  private ArrayList<UploadableDocument> mListUploadableDocuments;
  private HashMap<Long, UploadableDocument> mTaskIdToDocumentMapping;
  protected HashMap<Long, File> mTaskIdToFileMapping;
  private NetworkTaskData mNetworkTaskData;
  private Validator mFileValidator;
  private ImagePreprocessor mImagePreprocessor;
  private ImagePostprocessor mImagePostprocessor;

  protected UploaderManager mUploaderManager = null;
  private Boolean mIsUploading = false;
  private Activity mActivity = null;
  protected Listener mListener = null;

  public void setListener(Listener pEvents) { mListener = pEvents; }
  public final boolean isUploading() { return mIsUploading; }

  /**
   * Check if the file path is already added to the uploading list
   * @param fileToUpload the concerned file
   * @return true if file is in the list, false otherwise
   */
  public boolean isAlreadyUploaded(File fileToUpload){
    // Matches on the exact path string of the file.
    return mFilePathList.contains(fileToUpload.getPath());
  }
  /**
   * Return the list of all files added for uploading. These files can be added manually through the {@link #uploadFile(File) }
   * method or retrieved from the savedInstance bundle like after an activity recreation.
   * @return the UploadableDocuments list
   */
  public final List<UploadableDocument> getListUploadableDocuments() {
    // A read-only view of the current list. restoreUploadInstanceState may replace the list, and a
    // view taken earlier keeps showing the old one.
    return Collections.unmodifiableList(mListUploadableDocuments);
  }

  /**
   * Creates a new instance of the Uploadable component with initialized data.
   */
  public UploadableController(final @NonNull Activity activity){
    // Init the local variables
    mListUploadableDocuments = new ArrayList<>();
    mTaskIdToDocumentMapping = new HashMap<>();
    mTaskIdToFileMapping     = new HashMap<>();
    // Must be set before initTasksConfig, which reads the URL strings and the user token through
    // getActivity().
    mActivity = activity;
    // Creates the UploadManager and setup the tasks requisite
    initUploaderManager();
    initTasksConfig();
  }

  /**
   * Only documents that still have their file on disk and whose status is 0, the value onTaskDone
   * sets, are kept and mapped again. The others are dropped from the list. The loop runs over a
   * copy because it removes from the list it reads. When the key is missing, the current list is
   * kept. When the stored list is null, it is replaced by an empty one.
   */
  public void restoreUploadInstanceState (final @NonNull Bundle savedInstanceState) {
    if (savedInstanceState.containsKey(UPLOADABLE_DOC_LIST_KEY)) {
      mListUploadableDocuments = savedInstanceState.getParcelableArrayList(UPLOADABLE_DOC_LIST_KEY);
      if (mListUploadableDocuments != null) {
        ArrayList<UploadableDocument> clone = new ArrayList<>(mListUploadableDocuments);
        // Keep only the successfully uploaded documents whose file still exists
        try { for (UploadableDocument uploadableDocument : clone) {
                File file = new File(uploadableDocument.getFilePath());
                if (file.exists() && uploadableDocument.getUploadStatus() == 0)
                    onNewUploadableDocumentAdded(uploadableDocument, file);
                else mListUploadableDocuments.remove(uploadableDocument);
              } } finally { clone.clear(); }
      } else { mListUploadableDocuments = new ArrayList<>(); }
    }
  }
  /**
   * An empty list is not saved, so a later restore finds no key and keeps the empty list built by
   * the constructor.
   */
  public void saveUploadInstance(Bundle savedInstanceState) {
    if (!mListUploadableDocuments.isEmpty()){ savedInstanceState.putParcelableArrayList(UPLOADABLE_DOC_LIST_KEY, mListUploadableDocuments); }
  }
  /**
   * Create and launch the uploading task for the provided file.
   * A new UploadableDocument is created for the provided file which is then added to the documents
   * list.
   * @param fileToUpload the file to upload
   * @return the created document used by the upload task
   */
  public final @NonNull UploadableDocument uploadFile(File fileToUpload) {
    // Create and launch the task
     UploaderTask task = createNewTask(fileToUpload);
     // The document takes the task id before the task is started. It is also added to the list and
     // to the mappings before startLoaderTask, so the task callbacks can find it by id from the
     // first event.
     UploadableDocument uploadableDocument = new UploadableDocument(fileToUpload.getName(), fileToUpload.getAbsolutePath(), task.getTaskId());
     mListUploadableDocuments.add(DEFAULT_INSERTION_POSITION, uploadableDocument);
     onNewUploadableDocumentAdded(uploadableDocument, fileToUpload);
     startLoaderTask(task);
     return uploadableDocument;
  }
  /**
   * Remove the document from the uploading process and remove its task from the
   * {@link UploaderManager}.
   * @param uploadDocument the upload task to cancel
   */
  public final void removeUpload(final @NonNull UploadableDocument uploadDocument) {
      if (mListUploadableDocuments.contains(uploadDocument)) {
        mListUploadableDocuments.remove(uploadDocument);
        // With a task id of 0 or below, the document only leaves the list. The manager and the
        // mappings are left as they are.
        if (0 < uploadDocument.getTaskId()) {
          mUploaderManager.removeTask(uploadDocument.getTaskId());
          onUploadDocumentRemoved(uploadDocument);
        } else { Log.e(TAG, " : removeUpload() - Invalid taskId value! TaskId: " + uploadDocument.getTaskId()); }
      } else { Log.e(TAG, " : removeUpload() - UploadableDocument NOT found! Doc: " + uploadDocument.getFilePath());}
  }
  /**
   * Empty both list of uploaded or non uploaded documents
   */
  public void clear() {  clearAllLists(); }
  /**
   * Ask the UploaderManager to retry its tasks.
   */
  public void retryFailedUploads(){ mUploaderManager.retryTasks(this); }
  /**
   * Delete the files of all the documents in the list
   */
  public void removeFiles(){ flushAllFiles(); }
  /**
   * Release the UploaderManager from this controller. Made to be called to avoid leaks during destroy
   * cycle of the activity.
   * The listener of the uploader manager and the current object of this class is also set to null.
   */
  public void destroy(){
    // The manager's listener is cleared before cancelAll, so the controller-wide start and done
    // events no longer arrive. Tasks are cancelled only while an upload is running.
    mActivity = null;
    mListener = null;
    if (mUploaderManager != null) {
      mUploaderManager.setListener(null);
      if (mIsUploading) mUploaderManager.cancelAll();
      mUploaderManager.release();
      mUploaderManager = null;
    }
  }

  /************************************************* Activity methods ****************************************/
  protected Activity getActivity() { return mActivity; }

  /************************************************* UPLOADER METHODS ****************************************
   * NOTE : All methods below are implemented for the uploader manager functionality.
   */
  /**
   * Initialize the Uploader Manager entities. The manager is the controller of the uploading tasks.
   * Check doc here {@link UploaderManagerBuilder}
   */
  private void initUploaderManager(){
    mUploaderManager = new UploaderManagerBuilder().listener(this).build();
  }
  /**
   * Init the configuration for the tasks
   * - Add your own files validator.
   * - Add your network configurations for the upload destination url.
   * - Initiate the image processors if needed.
   */
  private void initTasksConfig(){
    // Configure the network setup for the network task
    String serverUrlPrefix = getActivity().getString(R.string.PREFIX_UPLOADER_MANAGER_URL);
    String serverEndpointUrl = getActivity().getString(R.string.ENDPOINT_UPLOADER_MANAGER);
    // The token is read once at construction, so every task created later by this controller sends
    // this value.
    String bearerToken = "Bearer " + UserLMS.getInstance(getActivity()).mToken;
    mNetworkTaskData = new NetworkTaskData(serverUrlPrefix, serverEndpointUrl, bearerToken);
    // Set the uploading file validator.
    mFileValidator = new UploadFileValidator();
    // Set the image file pre/post-processors
    mImagePreprocessor = new ImagePreprocessor((getActivity().getApplicationContext()));
    mImagePostprocessor = new ImagePostprocessor();
  }
  /**
   * Create new UploaderTask for the provided data, with the image pre/post-processors and the
   * file validator.
   * @param fileToUpload the file to upload using the task
   * @return the created UploaderTask along with its task ID
   */
  private UploaderTask createNewTask(File fileToUpload){
    return new UploaderTaskBuilder.SingleTaskBuilder()
        .data(new InputDataUploader(fileToUpload))
        .listener(this)
        .networkTaskData(mNetworkTaskData)
        .preprocessor(mImagePreprocessor)
        .postprocessor(mImagePostprocessor)
        .validator(mFileValidator)
        .build();
  }
  /** Start the loading of the provided task.
   * @param loaderTask the loader task to execute
   */
  private void startLoaderTask(final @NonNull UploaderTask loaderTask) {
    mUploaderManager.addTask(loaderTask);
  }
  /**
   * Override this method to perform operations on new documents added to the uploaded list. This
   * mainly concerns the documents that are fetched whenever an activity is recreated. This allows
   * the user to create there own associations between the document and the files. If needed,
   * the super method shall be called at the end.
   * @param document the new documents that was added to the list
   * @param file the associated file
   */
  protected void onNewUploadableDocumentAdded (final UploadableDocument document, final File file) {
    // The file mapping is filled before the document mapping. The failure, cancel and reject
    // callbacks read a file for every mapped document, so overrides must keep both maps filled
    // together.
    mTaskIdToFileMapping.put(document.getTaskId(), file);
    populateMappersOnNewDocAdded(document);
  }
  /**
   * Map the document to its task id and store its file path.
   * Shall be called to add mapping on document added.
   * @param uploadableDocument documents to map
   */
  protected final void populateMappersOnNewDocAdded (final UploadableDocument uploadableDocument) {
    mTaskIdToDocumentMapping.put(uploadableDocument.getTaskId(), uploadableDocument);
    mFilePathList.add(DEFAULT_INSERTION_POSITION, uploadableDocument.getFilePath());
  }

  /**
   * Keeps the first 8 and last 4 characters of the name without its extension, joined by an
   * ellipsis, then puts the extension back. For example, "quarterly_report_final.pdf" becomes
   * "quarterl…inal.pdf". Names of 12 characters or fewer, not counting the extension, are returned
   * unchanged.
   */
  protected String buildShortFileName(final String fileName) {
    int prefixLength = 8;
    int suffixLength = 4;

    String extension = getFileExtension(fileName);
    String fileNameNoExtension = extension.isEmpty() ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
    String shortName =  getFirstAndLastLetters(fileNameNoExtension, prefixLength, suffixLength);
    return extension.isEmpty() ? shortName : shortName + "." + extension;
  }

  private static String getFileExtension(String fileName) {
    // A name with no dot, or whose only last dot is its first character as in ".hidden", has no
    // extension and is shortened whole. A trailing dot gives an empty extension.
    if(fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) return "";
    else return fileName.substring(fileName.lastIndexOf(".")+1);
  }

  private static String getFirstAndLastLetters(String fileNamePatterned, int firstLetters, int lastLetters) {
    String result = fileNamePatterned;
    String separator = "…";

    // Shortens only when the name is longer than both parts together, so the two parts never
    // overlap.
    if(firstLetters + lastLetters < result.length()) {
      String partA = getFirstLetters(result, firstLetters);
      String partB = getLastLetters(result, lastLetters);
      result = partA + separator  + partB;
    }

    return result;

  }

  /**
   * The count is clamped to the string length, so a count larger than the string returns it whole.
   */
  private static String getFirstLetters(String fileName, int numberFirstLetters) {
    int length = fileName.length();
    int index = numberFirstLetters > length ? length : numberFirstLetters;
    return fileName.substring(0, index) + "";
  }

  /**
   * The count is clamped to the string length, so a count larger than the string returns it whole.
   */
  private static String getLastLetters(String fileName, int numberLastLetters) {
    int length = fileName.length();
    int index = length - (numberLastLetters > length ? 0 : numberLastLetters);
    return fileName.substring(index) + "";
  }

  /**
   * Override this method to perform operations on documents removed from the uploaded list.
   * Used to remove the mapping relations between the UploadableDocument and the uploading tasks.
   * @param document the documents to remove
   */
  protected void onUploadDocumentRemoved (UploadableDocument document) {
    mTaskIdToFileMapping.remove(document.getTaskId());
    mTaskIdToDocumentMapping.remove(document.getTaskId());
    mFilePathList.remove(document.getFilePath());
  }
  /**
   * Delete the file of every document in the list
   */
  private void flushAllFiles(){
    // Only the files are deleted; the documents stay in the list and in the mappings.
    for(UploadableDocument document : mListUploadableDocuments)
      AndroidFile.removeFile( new File(document.getFilePath()) );
  }
  /**
   * Empty both list of uploaded or non uploaded documents
   */
  protected void clearAllLists(){
    // Clears the lists and mappings only; tasks already in the manager keep running.
    mFilePathList.clear();
    mListUploadableDocuments.clear();
    mTaskIdToDocumentMapping.clear();
    mTaskIdToFileMapping.clear();
  }

  /************************************************* UPLOADER MANAGER LISTENER METHODS ****************************************/
  @Override
  public void onUploadManagerStart() {
    Log.i("UploaderManager", "onUploadManagerStart(): Upload started");
    // mIsUploading is changed only here and in onUploadManagerDone.
    mIsUploading = true;
    if(mListener != null) mListener.onUploadManagerStart();
  }
  @Override
  public void onUploadManagerDone() {
    Log.i("UploaderManager", "onUploadManagerDone() - All tasks are done!");
    mIsUploading = false;
    if(mListener != null) {
      // The report is read only when someone listens for it.
      UploaderReport uploadReport = mUploaderManager.getReport();
       mListener.onUploadManagerDone(uploadReport.getSuccessCount(),
                                     uploadReport.getCanceledCount(),
                                     uploadReport.getFailedCount(),
                                     uploadReport.getTotalCount());
    }
  }


  /************************************************* TASK LISTENER METHODS ****************************************/

  @Override
  public void onTaskStarted(UploaderTask task) {
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null)
      doc.setUploadStatus(2);
    else
      Log.e(TAG, "onTaskStarted() - Doc not found! taskId: " + task.getTaskId());
  }

  @Override
  public void onTaskDone(final UploaderTask task, final UploaderTaskResult resultData) {
    Log.i("UploaderManager",
        "onTaskDone() - TransactionID: " + task.getTaskId()
            + " - guid: " + resultData.getGuid()
            + " - url: " + resultData.getFileUrl());
    // The task is finished, so the controller detaches from it. This is done in every final
    // callback.
    task.setTaskListener(null);
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    // Update with Guid & Url
    if (doc != null) {
      doc.setGuuid(resultData.getGuid());
      doc.setFileUrl(resultData.getFileUrl());
      doc.setUploadStatus(0);
    } else Log.e(TAG, "onTaskDone(): Doc not found!. taskId: " + task.getTaskId());
  }

  @Override
  public void onTaskFailed(UploaderTask task, final LoaderTask.TaskFailureCause failureCause) {
    Log.e("UploaderManager",
        "onTaskFailed() - TransactionID: " + task.getTaskId() + " - cause: " + failureCause);
    task.setTaskListener(null);
    // Update the document and notify the user
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null) {
      doc.setUploadStatus(6);
      // Relies on the file mapping holding an entry for every document found in the document
      // mapping.
      String fileName = mTaskIdToFileMapping.get(doc.getTaskId()).getName();
      if (mListener != null)
        mListener.onUploadFailed(fileName, failureCause, doc);
    } else {
      Log.e(TAG, "onTaskFailed() - Impossible to find document! Cause: doc is NULL. taskId: "
          + task.getTaskId());
    }
  }

  @Override
  public void onTaskCanceled(UploaderTask task) {
    Log.i("UploaderManager",
        "onTaskCanceled() - TransactionID: " + task.getTaskId());
    task.setTaskListener(null);
    // Update the document and notify the user
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null) {
      doc.setUploadStatus(7);
      String fileName = mTaskIdToFileMapping.get(doc.getTaskId()).getName();
      if(mListener != null) mListener.onUploadCanceled(fileName, doc);
    } else { Log.e(TAG, "onTaskCanceled(): Doc not found. taskId: " + task.getTaskId()); }
  }

  @Override
  public void onTaskPreProcessing(UploaderTask task) {
    Log.i("UploaderManager",
        "onUploadPreProcessing() - TransactionID: " + task.getTaskId());
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null) doc.setUploadStatus(4);
    else Log.e(TAG, "onTaskPreProcessing(): Doc not found. taskId: " + task.getTaskId());
  }

  @Override
  public void onTaskPostProcessing(UploaderTask task) {
    Log.i("UploaderManager",
        "onUploadPostProcessing() - TransactionID: " + task.getTaskId());
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null) doc.setUploadStatus(4);
    else Log.e(TAG, "onTaskPostProcessing(): Doc not found. taskId: " + task.getTaskId());
  }

  @Override
  public void onTaskRejected(UploaderTask task, final Validator.Validity fileValidity) {
    Log.e("UploaderManager",
        "onTaskRejected() - TransactionID: " + task.getTaskId()
            + " - Cause: " + fileValidity.getCause().toString());
    task.setTaskListener(null);
    // Remove the document and notify the listener
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null) {
      doc.setUploadStatus(6);
      String fileName = mTaskIdToFileMapping.get(doc.getTaskId()).getName();
      if (mListener != null) mListener.onUploadRejected(fileName, (UploadFileValidity.UploadRejectionCause) fileValidity.getCause(), doc);
      // The listener gets the document first. Then removeUpload drops it from the list, the
      // manager and the mappings, so no later event can find it by task id.
      removeUpload(doc);
    } else {
      Log.e(TAG, "onTaskRejected() - Impossible to remove document! Cause: doc is NULL. taskId: "
              + task.getTaskId());
    }
  }

  @Override
  public void onTaskProgress(UploaderTask task, final TaskProgression taskProgression) {
    // Update the task progress
    UploadableDocument doc = mTaskIdToDocumentMapping.get(task.getTaskId());
    if (doc != null) {
      // Progress sets status 2 again, since the pre- or post-processing callbacks may have set
      // status 4.
      if(doc.getUploadStatus() != 2)
        doc.setUploadStatus(2);
      doc.setUploadProgress(taskProgression.getPercent());
    } else {
      Log.e(TAG, "onTaskProgress() - Doc not found! taskId: " + task.getTaskId());
    }
  }

  /************************************************* INTERFACES METHOD ******************************************
   * The parent activity shall use these methods as an interface for the controller class.
   * Upon tasks processing several events are generated. Every single is forwarded to the controlling
   * activity via the methods below.
   * The external listener will then handle the events as required by displaying them to the user.
   * @see UploaderManager.Listener
   */
  public interface Listener{
      void onUploadManagerStart();
      void onUploadManagerDone(int successUploadCount, int canceledUploadCount, int failedUploadCount, int totalUploadCount);
      void onUploadFailed(String filename, LoaderTask.TaskFailureCause failureCause, UploadableDocument uploadedDoc);
      void onUploadRejected(String filename, UploadFileValidity.UploadRejectionCause rejectionCause, UploadableDocument uploadedDoc);
      void onUploadCanceled(String filename, UploadableDocument uploadedDoc);
  }
}
