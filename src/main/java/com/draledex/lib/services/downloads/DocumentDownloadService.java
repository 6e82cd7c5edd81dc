/*
 * Runs document downloads one at a time as an Android service, driven by a CursorLoader over the
 * download-queue rows in the content provider. Each cursor the loader delivers, and each network
 * reconnection, goes to startNextAvailableDownload, which starts the first queued document in
 * queue order when no task is running. The task then reports back through the
 * DocumentDownloadListener callbacks, which write status and progress to the provider and update a
 * progress notification and a completion summary notification. Finished files are moved from their
 * temporary folder to the final folder, or first handed to UnzipDocumentTasks for the "opale"
 * type. Bound clients get the service instance and call the pause, cancel and resume methods, and
 * onStartCommand must run without the reset action before any notification call, since it sets up
 * the notification manager and the loader.
 */
package com.draledex.lib.services.downloads;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.draledex.R;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolver;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.helpers.AndroidFile;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts both as the loader listener that receives queue cursors and as the listener that each
 * download or unzip task calls back, so every status change made by the tasks comes through this
 * instance.
 */
public class DocumentDownloadService
        extends Service
        implements Loader.OnLoadCompleteListener<Cursor>, DocumentDownloadTask.DocumentDownloadListener {

    /**
     * Identifier passed with this service when it registers on the cursor loader.
     */
    private static final int DOWNLOAD_QUEUE_LOADER = 1999;

    /**
     * Extra keys and value placed on the intent that the completion notification opens in
     * MainActivity: the first marks a finished download, the second carries the document's
     * database id.
     */
    public static final String EXTRA_KEY_SENDED_TO_MAINACTIVITY_DOWNLOAD = "notification_type_download";
    public static final String EXTRA_KEY_SENDED_TO_MAINACTIVITY_ID = "id_document";
    public static final String STATE_DOWNLOADED = "donwloaded";

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiverCheckNetworkForDlDocuments mNetworkStatusReceiver;

    // Identifiers of the notification
    private static final int NOTIFICATION_DOWNLOADING_ID = 1;
    /**
     * The two notifications use separate ids, so the progress notification can be cancelled
     * without removing the completion summary.
     */
    private static final int NOTIFICATION_DOWNLOADED_ID = 2;
    /**
     * The channel is created in onStartCommand on Android 8 and later, with low importance.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "Download";
    private static final String NOTIFICATION_CHANNEL_LABEL = "Téléchargements";

    /**
     * Assigned only in the non-reset branch of onStartCommand; every notification method
     * dereferences it.
     */
    private NotificationManager mNotificationManager;
    /**
     * Rebuilt on every notification post; holds the last one built.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Loader over the queue rows, created in onStartCommand and reset in onDestroy.
     */
    private CursorLoader mCursorLoader;

    // Task running the download
    private DocumentDownloadTask mDocumentDownloadTask = null;

    /**
     * Number of documents finished since the last reset, shown as the notification number; cleared
     * when the completion notification is dismissed.
     */
    private int mNotificationNumMessage = 0;
    /**
     * Names of those documents, each followed by ", "; grows with every completion until the same
     * reset.
     */
    private String mNotificationTextMessage = "";


    /**
     * Document of the running download. It is volatile because updateProgress reads it from its
     * own threads, and it is compared by identity, so only this exact object refreshes the
     * progress notification. It is cleared on completion.
     */
    private volatile DownloadableDocument mCurrentDownloadingDocument = null;

    public interface DownloadServiceCallback extends IInterface {
        void fromService();
    }

    /**
     * Binder giving clients access to the service
     */
    public class DocumentDownloadServiceBinder extends Binder {
        public DocumentDownloadService getService() {
            return DocumentDownloadService.this;
        }
    }

    private final DownloadableDocumentResolver mDownloadableDocumentResolver;
    private final RemoteCallbackList<DownloadServiceCallback> mCcallbacks;
    private final IBinder mBinder;

    /**
     * Builds the resolver, the callback list and the binder once per service instance; the
     * resolver turns database ids into DownloadableDocument objects.
     */
    public DocumentDownloadService() {
        mDownloadableDocumentResolver = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
        mCcallbacks = new RemoteCallbackList<>();
        mBinder = new DocumentDownloadServiceBinder();
    }

    /**
     * Call when a client binds to the service
     *
     * @param intent the {@link Intent}
     * @return the binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * Register callback
     *
     * @param cb the callback
     * @throws RemoteException
     */
    public void registerCallbacks(DownloadServiceCallback cb) throws RemoteException {
        mCcallbacks.register(cb);
    }

    /**
     * Unregister callback
     *
     * @param cb the callback
     * @throws RemoteException
     */
    public void unregisterCallbacks(DownloadServiceCallback cb) throws RemoteException {
        mCcallbacks.unregister(cb);
    }

    /**
     * listener on docs clicked;
     * update values on DB
     * and stop download
     *
     */
    public void pauseDownloadForDocumentsWithIds(ArrayList<String> docIds) {

        // Becomes true when one of the ids belongs to the running task; that document is paused
        // through the task instead of by a status write.
        boolean currentTaskDownloading = false;

        // iterate on id
        for (int i = 0, size = docIds.size(); i < size; i++) {

            // A fresh list is made for each id, so every id other than the running one is written
            // as paused in its own update call.
            ArrayList<String> ID_list = new ArrayList<>();
            if (null != mDocumentDownloadTask
                    && mDocumentDownloadTask.getDownloadableDocument().mDbId.equals(docIds.get(i))) {
                currentTaskDownloading = true;
            } else {
                ID_list.add(docIds.get(i));
            }

            if (ID_list.size() > 0) {
                // status 5: paused
                DownloadableDocument.DownloadableDocuments.updateDownloadStatusForDocumentWithIds(
                        getContentResolver(),
                        5,
                        ID_list);
            }
        }

        // update task with document paused and killing current task
        if (currentTaskDownloading && mDocumentDownloadTask.getDownloadableDocument().mDownloadProgress < 100) {
            // Reached only while the running document's progress is below 100, so a download that
            // has already reached 100 is left to finish.
            mDocumentDownloadTask.pauseDownload();
        }
    }

    /**
     * Cancels each listed document: the running task's document through the task, every other one
     * by resetting its row and its temporary file with cancelDownload.
     */
    public void cancelDownloadForDocumentsWithIds(final ArrayList<String> docIds) {

        boolean currentTaskDownloading = false;

        // iterate on id
        for (int i = 0, size = docIds.size(); i < size; i++) {

            if (null != mDocumentDownloadTask
                    && mDocumentDownloadTask.getDownloadableDocument().mDbId.equals(String.valueOf(docIds.get(i)))) {
                currentTaskDownloading = true;
            } else {
                // Other documents are read fresh from the provider, so cancelDownload decides on
                // their current flags.
                DownloadableDocument doc = mDownloadableDocumentResolver.getDocumentWithDbId(getContentResolver(), docIds.get(i));
                cancelDownload(doc);
            }
        }

        // update the document task
        if (currentTaskDownloading) {
            // Runs after the loop, so every other listed document has already been reset.
            mDocumentDownloadTask.cancelDownload();
        }
    }

    /**
     * Puts each listed document back in the queue through startResumeDownload; the download itself
     * starts later, when startNextAvailableDownload finds it in the queued status.
     */
    public void resumeDownloadsForDocumentWithIds(ArrayList<String> docIds) {
        for (int i = 0, size = docIds.size(); i < size; i++) {
            DownloadableDocument doc = mDownloadableDocumentResolver.getDocumentWithDbId(getContentResolver(), docIds.get(i));
            startResumeDownload(doc);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogs.d("DocumentDownloadService onStartCommand Called");
        // The reset action comes from the delete intent of the completion notification: dismissing
        // it clears the counter and the name list, so the next completion starts a new summary.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.studilib.lib.ACTION_RESET_NOTIFICATION")) {
            mNotificationNumMessage = 0;
            mNotificationTextMessage = "";
        } else {
            // Any other start, including a null intent, sets up the notification manager, the
            // loader and the status reset again.
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Create the Channel to display the notifications on Android >= 8
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        NOTIFICATION_CHANNEL_LABEL,
                        NotificationManager.IMPORTANCE_LOW);
                mNotificationManager.createNotificationChannel(channel);
            }

            // Selects rows whose dow_status is at least 2, ordered by dow_queue_id, so iteration
            // follows queue order.
            mCursorLoader = new CursorLoader(getApplicationContext(),
                    DownloadableDocument.DownloadableDocuments.CONTENT_URI_FOR_DOWNLOAD_SERVICE,
                    null,
                    "dow_status >= ?",
                    new String[]{"2"},
                    "dow_queue_id"
            );
            // Registering before startLoading lets the first delivered cursor reach
            // onLoadComplete.
            mCursorLoader.registerListener(DOWNLOAD_QUEUE_LOADER, this);
            mCursorLoader.startLoading();

            // Initialize download documents after checking their status
            initDownloadableDocsStatus();
        }
        // Asks the system to restart the service with the last intent if it is killed.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Initialize downloadable document depending on their current status
     */
    @SuppressLint("Range")
    public void initDownloadableDocsStatus() {
        // Returns without change if onStartCommand has not created the loader yet.
        if (mCursorLoader == null) {
            return;
        }
        // Runs the loader's query directly on the calling thread instead of waiting for delivery;
        // this method owns the cursor and closes it at the end.
        Cursor docsCursor = mCursorLoader.loadInBackground();
        if (docsCursor == null) {
            return;
        }

        int count = docsCursor.getCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                docsCursor.moveToPosition(i);
                DownloadableDocument doc = mDownloadableDocumentResolver.getDocumentWithDbId(getContentResolver(), docsCursor.getString(docsCursor.getColumnIndex("_id")));

                // status 2: downloading, status 4: waiting for download
                if (doc.mDownloadStatus == DownloadableDocument.DownloadStatus.STATUS_DOWNLOADING
                        || doc.mDownloadStatus == DownloadableDocument.DownloadStatus.STATUS_IN_DOWNLOAD_QUEUE) {
                    // Every document found downloading or queued when the service starts is marked
                    // paused, and the progress notification is removed. Such documents stay paused
                    // until startResumeDownload queues them again.
                    downloadProcessPaused(doc);
                }
            }
        }
        docsCursor.close();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyLogs.d("DocumentDownloadService created");

        // Instantiate the broadcast receiver & register it with a filter
        mNetworkStatusReceiver = new BroadcastReceiverCheckNetworkForDlDocuments();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The permission argument limits delivery to broadcasters holding ACCESS_NETWORK_STATE.
        registerReceiver(mNetworkStatusReceiver, filter, android.Manifest.permission.ACCESS_NETWORK_STATE, null);
    }

    /**
     * On each connectivity broadcast received while a network is available, tries to start the
     * next queued document.
     */
    public class BroadcastReceiverCheckNetworkForDlDocuments extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // check the network status change broadcast receiver
                // seek connectivity change only if network is present
                if (context != null && ConnectivityHelper.isConnectedToNetwork(context)) {
                    resumeDownloadAfterStatusNetworkChange();
                }
            }
        }
    }

    /**
     * This method will be called when network turns on and we should startResumeDownload the paused downloads
     */
    private void resumeDownloadAfterStatusNetworkChange() {
        // resume download with the paused downloads as the network is good :)
        if (mCursorLoader != null && !mCursorLoader.isLoadInBackgroundCanceled()) {
            // Queried synchronously, so no loader owns this cursor; it is closed in the finally
            // block.
            Cursor downloadQueueCursor = mCursorLoader.loadInBackground(); // start downloading when there is some cursor recd. from the query
            if (downloadQueueCursor == null) {
                return;
            }
            try {
                // Only documents in the queued status are started; documents paused at start-up or
                // by the user stay paused after reconnection.
                startNextAvailableDownload(downloadQueueCursor);
            } finally {
                downloadQueueCursor.close();
            }

        }
    }

    /**
     * This method will start download of the passed document
     *
     * @param downloadableDocument
     */
    private void startDownload(DownloadableDocument downloadableDocument) {

        // Posted before the status write, with the document's stored progress, so a resumed
        // download shows its earlier percentage.
        displayUpdateDownloadingNotification(downloadableDocument);                    // Prepare notification

        setDownloading(downloadableDocument);        // Update the record with proper status

        // Start the download process
        if (downloadableDocument.mType.equals("jwplayer"))
            mDocumentDownloadTask = new JwpDocumentDownloadTask(
                    (JwPlayerDownloadableDocument) downloadableDocument,
                    this,
                    getApplicationContext());
        else
            mDocumentDownloadTask = new DefaultDocumentDownloadTask(downloadableDocument, this);
        // The task type was chosen just above from mType: "jwplayer" gets the JW Player task, with
        // the document cast to JwPlayerDownloadableDocument, and every other type gets the default
        // task. This reference is what startNextAvailableDownload checks before starting another
        // download.
        mDocumentDownloadTask.startDownload();

        // Set only after the task has started; until then updateProgress does not refresh the
        // progress notification for this document.
        mCurrentDownloadingDocument = downloadableDocument;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        /* destroy the broadcast receiver */
        unregisterReceiver(mNetworkStatusReceiver);

        Log.e("DocumentDownloadService", "onDestroy");
        if (mCursorLoader != null) {
            // Unregistering, cancelling, stopping and resetting the loader keeps further cursors
            // from reaching onLoadComplete after the service ends.
            mCursorLoader.unregisterListener(this);
            mCursorLoader.cancelLoad();
            mCursorLoader.stopLoading();
            mCursorLoader.reset();
        }
    }

    /**
     * For clients: writes the running document as paused and removes the progress notification;
     * the task itself is not touched here.
     */
    public void release() {
        if (mCurrentDownloadingDocument != null)
            downloadProcessPaused(mCurrentDownloadingDocument);
    }

    @Override
    public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
        // Each cursor the loader delivers is a chance to start the next queued document; the
        // loader keeps ownership of the cursor, so it is not closed here.
        startNextAvailableDownload(data);
    }

    /**
     * This method will search for the next document in the download queue not in progress and start download for it
     * The current task must have finished or been cancelled
     *
     * @param downloadQueueCursor
     */
    @SuppressLint("Range")
    private void startNextAvailableDownload(Cursor downloadQueueCursor) {
        int cursorSize = downloadQueueCursor.getCount();
        MyLogs.i("DM - Download queue cursor size : " + cursorSize);

        Context context = this.getApplicationContext();
        // Without a network nothing starts here; the network receiver tries again on reconnection.
        boolean isNetworkConnected = context != null && ConnectivityHelper.isConnectedToNetwork(context);
        // check the network status
        if (isNetworkConnected) {
            MyLogs.i("DM - Network connected");
            if (downloadQueueCursor.getCount() > 0) {
                if (mDocumentDownloadTask != null) {
                    MyLogs.d("DM - Task Status : " + mDocumentDownloadTask.getStatus());
                }
                // A new download starts only when no task exists, the last one was cancelled, or
                // it has finished, which keeps downloads one at a time.
                if (mDocumentDownloadTask == null
                        || mDocumentDownloadTask.isCancelled()
                        || mDocumentDownloadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {

                    MyLogs.i("DM - Download Task free");
                    for (int i = 0; i < cursorSize; i++) {
                        downloadQueueCursor.moveToPosition(i);
                        // Each row is read again by id to get the full document; a row that
                        // resolves to null is skipped.
                        DownloadableDocument downloadableDocument = mDownloadableDocumentResolver.getDocumentWithDbId(getContentResolver(), downloadQueueCursor.getString(downloadQueueCursor.getColumnIndex("_id")));
                        // status 4: waiting for download
                        if (downloadableDocument != null && downloadableDocument.mDownloadStatus == DownloadableDocument.DownloadStatus.STATUS_IN_DOWNLOAD_QUEUE) {
                            startDownload(downloadableDocument);
                            // start only one download at a time
                            break;
                        }
                    }
                }
            }
        } else {
            MyLogs.e("DM - Network NOT connected");
        }
    }

    /**
     * This method will update notification for currently downloading documents
     *
     * @param downloadableDocument
     */
    private void displayUpdateDownloadingNotification(DownloadableDocument downloadableDocument) {

        // Built anew each time; with the fixed id, each post replaces the previous progress
        // notification. The bar is out of 100, so a progress of 42 shows 42%.
        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Téléchargement en cours")
                .setContentText(downloadableDocument.mName)
                .setSmallIcon(R.drawable.stat_sys_download)
                .setProgress(100, downloadableDocument.mDownloadProgress, false);
        // Displays or updates the progress bar.
        mNotificationManager.notify(NOTIFICATION_DOWNLOADING_ID, mNotificationBuilder.build());
    }

    /**
     * This method will display an information notification when a document is successfully downloaded
     *
     * @param downloadableDocument
     */
    private void displayUpdateDownloadedNotification(DownloadableDocument downloadableDocument) {

        // Checked before the counter is incremented below: the first completion gets the singular
        // title and number 1, the second the plural title and number 2.
        String contentTitle = mNotificationNumMessage > 0 ? "Documents téléchargés" : "Document téléchargé";

        // Sent back to this service when the user dismisses the notification, which clears the
        // counter and the names in onStartCommand.
        Intent closeNotif = new Intent(this, DocumentDownloadService.class);
        closeNotif.setAction("com.studilib.lib.ACTION_RESET_NOTIFICATION");

        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra(EXTRA_KEY_SENDED_TO_MAINACTIVITY_DOWNLOAD, STATE_DOWNLOADED);
        notificationIntent.putExtra(EXTRA_KEY_SENDED_TO_MAINACTIVITY_ID, downloadableDocument.mDbId);
        // A request code taken from the current time keeps each completion's PendingIntent
        // distinct, so each one opens with its own document id; the int cast keeps only the low
        // bits of the milliseconds.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Names pile up with a trailing separator: after documents A and B the text is "A, B, ".
        mNotificationTextMessage += downloadableDocument.mName + ", ";

        mNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setContentTitle(contentTitle)
                .setContentText(mNotificationTextMessage)
                .setNumber(++mNotificationNumMessage)
                .setOnlyAlertOnce(true)
                .setDeleteIntent(PendingIntent.getService(getApplicationContext(), 0, closeNotif, PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notif_small)
                .setColor(ContextCompat.getColor(this, R.color.primaryColor));

        mNotificationManager.notify(NOTIFICATION_DOWNLOADED_ID, mNotificationBuilder.build());
    }


    @Override
    public void downloadProcessCompleted(DownloadableDocument downloadableDocument) {
        MyLogs.i("Document downloaded : " + downloadableDocument.mDbId + " - " + downloadableDocument.mName + " tmp " +
                downloadableDocument.mTmpDownloadFilePath + " path " + downloadableDocument.mFilePath);

        // Cleared before updateProgress, so the progress thread fails its identity check and does
        // not post the progress notification again after completion.
        mCurrentDownloadingDocument = null;
        // update the data base with case document
        downloadableDocument.mDownloadProgress = 100;
        // Written to the provider on a separate thread, so the write may land after the steps
        // below.
        updateProgress(downloadableDocument);
        // The "opale" type is extracted first and its completion continues in
        // unzipProcessCompleted; every other type is moved directly below.
        if ("opale".equals(downloadableDocument.mType)) {
            // unzip the file
            startPostDownloadUnzipProcess(downloadableDocument);
        } else {
            File tmpFile = new File(downloadableDocument.mTmpDownloadFilePath);
            File tmpDir = tmpFile.getParentFile();
            File dlDir = new File(downloadableDocument.mFilePath).getParentFile();
            // An existing final folder is deleted, so the old copy is replaced; otherwise its
            // parent folders are created.
            if (!dlDir.exists() && !dlDir.isDirectory()) {
                dlDir.mkdirs();
            } else {
                AndroidFile.removeDir(dlDir);
            }
            // Renames the temporary folder to the final path, then removes anything left at the
            // temporary path.
            AndroidFile.rename(tmpDir, dlDir.getPath());
            AndroidFile.removeDir(tmpDir);
            // The size is taken from the final folder after the move and stored as a megabyte
            // string.
            long sizeInBytes = AndroidFile.getFolderSize(dlDir, false);
            downloadableDocument.mSizeInMo = convertBytesToMegaBytes(sizeInBytes);

            // update the data base
            setDownloaded(downloadableDocument);

            // update UI
            mNotificationManager.cancel(NOTIFICATION_DOWNLOADING_ID);
            displayUpdateDownloadedNotification(downloadableDocument);
        }
    }

    /**
     * Divides by 1,048,576 and formats with at most two decimals, rounded up, using '.' as the
     * separator whatever the locale. For example, 1,572,864 bytes gives "1.5", and 1,100,000 bytes
     * (1.049) gives "1.05".
     */
    private static String convertBytesToMegaBytes(final float bytes) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        final int mega = 1024 * 1024;
        DecimalFormat decimalFormat = new DecimalFormat("#.##", otherSymbols);
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        return decimalFormat.format(bytes / mega);

    }

    @Override
    public void downloadProcessPaused(final DownloadableDocument downloadableDocument) {
        // A document already downloaded keeps its status, so a late pause callback cannot move it
        // back to paused.
        if (downloadableDocument.mDownloadStatus != DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED) {
            mNotificationManager.cancel(NOTIFICATION_DOWNLOADING_ID);
            pauseDownload(downloadableDocument);
        }
    }

    @Override
    public void downloadProcessCanceled(final DownloadableDocument downloadableDocument) {
        // Same guard as the pause path: a downloaded document is neither reset nor stripped of its
        // files.
        if (downloadableDocument.mDownloadStatus != DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED) {
            mNotificationManager.cancel(NOTIFICATION_DOWNLOADING_ID);
            cancelDownload(downloadableDocument);
        }
    }

    @Override
    public void downloadProcessError(final DownloadableDocument downloadableDocument, final int attempt) {
        mNotificationManager.cancel(NOTIFICATION_DOWNLOADING_ID);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The attempt count grows only while a network is active, so failures while offline do not
        // count toward the limit.
        if (cm != null && cm.getActiveNetworkInfo() != null) {
            // Network is present and connected
            downloadableDocument.mAttemptCpt += attempt;
        }

        // status 6: download error, status 4: waiting for download
        if (downloadableDocument.mAttemptCpt > 3) {
            // More than three counted attempts ends in the error status; otherwise the document is
            // queued again. With attempt 1 per failure, the fourth counted failure makes the count
            // 4 and stops the retries.
            downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_ERROR;
        } else {
            downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_IN_DOWNLOAD_QUEUE;
        }
        // Writes the whole document, so mAttemptCpt persists with the status, and tells the queue,
        // so the next waiting document (or this retry) starts.
        DownloadableDocument.DownloadableDocuments.updateDownloadStatus(getContentResolver(), downloadableDocument);
    }

    @Override
    public void updateProgress(final DownloadableDocument downloadableDocument) {
        // Each call starts its own thread, so the provider write happens off the caller's thread;
        // no order is kept between successive calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Identity check: only the document object of the running download refreshes the
                // notification.
                if (mCurrentDownloadingDocument == downloadableDocument) {
                    displayUpdateDownloadingNotification(downloadableDocument);
                }

                DownloadableDocument.DownloadableDocuments.updateDownloadProgress(getContentResolver(), downloadableDocument);
            }
        }).start();
    }


    @Override
    public void unzipProcessCompleted(DownloadableDocument document, boolean status) {
        // false comes from UnzipDocumentTasks when the media check fails, space is short or
        // extraction throws; only a toast is shown, and the document's status is not changed here.
        if (!status) {
            Toast.makeText(getApplicationContext(), "Espace disponible insuffisant", Toast.LENGTH_SHORT).show();
        } else {
            mCurrentDownloadingDocument = null;
            // rename the folder
            File tmpFile = new File(document.mTmpDownloadFilePath);
            File tmpDir = tmpFile.getParentFile();
            File dlDir = new File(document.mFilePath).getParentFile();
            // Same move as in the non-archive branch of downloadProcessCompleted, but without
            // deleting the final folder first, since the extraction has just filled it.
            AndroidFile.rename(tmpDir, dlDir.getPath());
            AndroidFile.removeDir(tmpDir);
            long sizeInBytes = AndroidFile.getFolderSize(dlDir, false);
            document.mSizeInMo = convertBytesToMegaBytes(sizeInBytes);
            // update the data base
            setDownloaded(document);
            // update UI
            mNotificationManager.cancel(NOTIFICATION_DOWNLOADING_ID);
            displayUpdateDownloadedNotification(document);
        }

        // Cancelled for both outcomes, so the progress notification is also removed after a failed
        // extraction.
        mNotificationManager.cancel(NOTIFICATION_DOWNLOADING_ID);
    }

    private void startPostDownloadUnzipProcess(DownloadableDocument downloadableDocument) {
        // Runs the extraction as an AsyncTask; its result comes back through unzipProcessCompleted
        // on the main thread.
        new UnzipDocumentTasks(getApplicationContext(), downloadableDocument, this).execute();
    }


    /**
     * A document in this status is skipped by startResumeDownload and is paused by
     * initDownloadableDocsStatus on the next service start.
     */
    public void setDownloading(final DownloadableDocument downloadableDocument) {
        downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_DOWNLOADING;
        DownloadableDocument.DownloadableDocuments.updateDownloadStatus(getContentResolver(), downloadableDocument);
    }

    /**
     * Writes the status only; a running task is not stopped by this method.
     */
    public void pauseDownload(final DownloadableDocument downloadableDocument) {
        downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_PAUSED;
        DownloadableDocument.DownloadableDocuments.updateDownloadStatus(getContentResolver(), downloadableDocument);
    }

    public void cancelDownload(final DownloadableDocument downloadableDocument) {
        // The status falls back by priority: update available first, then downloaded, otherwise
        // not downloaded.
        if (downloadableDocument.mUpdateAvailable) {
            downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_UPDATE_AVAILABLE;
        } else if (downloadableDocument.mDownloaded) {
            downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED;
        } else {
            downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_NOT_DOWNLOADED;
        }
        DownloadableDocument.DownloadableDocuments.updateDownloadStatus(getContentResolver(), downloadableDocument);
        // Progress is reset to 0 unless the document stays downloaded, so a complete copy keeps
        // 100.
        if (downloadableDocument.mDownloadStatus != DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED) {
            downloadableDocument.mDownloadProgress = 0;
            DownloadableDocument.DownloadableDocuments.updateDownloadProgress(getContentResolver(), downloadableDocument);
        }
        // The temporary download file is removed for every outcome above.
        AndroidFile.removeFile(new File(downloadableDocument.mTmpDownloadFilePath));
    }


    public void setDownloaded(final DownloadableDocument downloadableDocument) {
        downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED;
        // The queue id is reset to 0 together with the status, progress and flags, and all of them
        // are written in one updateDownloadTerminated call.
        downloadableDocument.mDownloadQueueId = 0;
        downloadableDocument.mDownloadProgress = 100;
        downloadableDocument.mDownloaded = true;
        downloadableDocument.mUpdateAvailable = false;

        DownloadableDocument.DownloadableDocuments.updateDownloadTerminated(getContentResolver(), downloadableDocument);
    }


    public void startResumeDownload(final DownloadableDocument downloadableDocument) {
        // A document already downloading keeps its status, so resuming the running one does not
        // queue it twice; every other status, paused or error included, becomes queued.
        if (downloadableDocument.mDownloadStatus != DownloadableDocument.DownloadStatus.STATUS_DOWNLOADING) {
            downloadableDocument.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_IN_DOWNLOAD_QUEUE;
            DownloadableDocument.DownloadableDocuments.updateDownloadStatus(getContentResolver(), downloadableDocument);
        }
    }
}
