/*
 * Downloads one document over HTTP into its temporary file on an AsyncTask background thread,
 * resuming from the bytes already on disk when it can. startDownload runs doInBackground, which
 * streams the response into the file and publishes a percentage per chunk; onProgressUpdate
 * forwards it to the listener on the UI thread. Pause, cancel and failures all stop the task
 * through AsyncTask cancellation. mDownloadStatus records which of them happened, so onCancelled
 * reports only errors and onPostExecute runs only after an uncancelled run. Because execute is
 * called, each instance can be started only once.
 */
package com.draledex.lib.services.downloads;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.module_features_base.utils.MyLogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultDocumentDownloadTask extends DocumentDownloadTask {

    /**
     * Starts as running. pauseDownload, cancelDownload and the error handlers overwrite it before
     * calling cancel(true), so the value returned from doInBackground carries the reason the task
     * stopped.
     */
    private DocumentDownloadTaskStatus  mDownloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_RUNNING;
    private final DownloadableDocument  mDownloadableDocument;
    private DocumentDownloadListener    mDocumentDownloadListener;
    /**
     * Set to 3 for I/O failures and 1 for any other exception, then handed to
     * downloadProcessError.
     */
    protected int                       mError;
    /**
     * Last percentage passed to the listener; it throttles updateProgress callbacks.
     */
    protected int                       mProgress = 0;

    public DefaultDocumentDownloadTask(DownloadableDocument downloadableDocument, DocumentDownloadListener documentDownloadListener) {
        mDownloadableDocument = downloadableDocument;
        mDocumentDownloadListener = documentDownloadListener;
    }

    public DocumentDownloadTaskStatus getDownloadStatus() {
        return mDownloadStatus;
    }

    @Override
    public DownloadableDocument getDownloadableDocument() {
        return mDownloadableDocument;
    }

    @Override
    public DocumentDownloadListener getDocumentDownloadListener() {
        return mDocumentDownloadListener;
    }

    @Override
    public void setDocumentDownloadListener(DocumentDownloadListener documentDownloadListener) {
        mDocumentDownloadListener = documentDownloadListener;
    }

    @Override
    public void startDownload() {
        execute();
    }

    @Override
    protected Integer doInBackground(Void... args) {
        BufferedInputStream input = null;
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        BufferedOutputStream output = null;

        try {
            String dirPath = new File(getDownloadableDocument().mTmpDownloadFilePath).getParent();
            File outDirectory = new File(dirPath);
            File outputFile;
            long  totalBytesRead = 0;
            long  totalBytesWritten = 0; // bytes in the output file, including those kept from a resumed download
            URL   url = new URL(getDownloadableDocument().mDownloadUrl);

            MyLogs.e("start downloading URL :  " + url);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            outputFile = new File(getDownloadableDocument().mTmpDownloadFilePath);

            // Resumes only when the folder exists and is non-empty and the temporary file itself
            // exists. With 4000 bytes already on disk, the request asks for "bytes=4000-".
            if (outDirectory.exists() && outDirectory.isDirectory() && outDirectory.listFiles().length != 0) {
                if (outputFile.exists()) {
                    MyLogs.i("Resuming download : " + outputFile.getAbsolutePath());
                    totalBytesWritten = totalBytesRead = outputFile.length();
                    urlConnection.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");
                }
            } else {
                if (!outDirectory.exists())
                    outDirectory.mkdirs();

            }
            // A server that ignores the Range header sends the whole document, so start over.
            if (totalBytesRead != 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                totalBytesWritten = totalBytesRead = 0;
            }
            // Expected final size: bytes already on disk plus the bytes still to be received
            long contentLength = urlConnection.getContentLength();
            // With 4000 bytes kept and 6000 reported, the expected total is 10000. If the server
            // gives no length, contentLength is -1 and no percentage is computed below.
            long totalBytesGross = totalBytesWritten + contentLength;

            // A fresh download truncates the file; a resumed one appends after the kept bytes.
            if (totalBytesRead == 0) {
                fileOutput = new FileOutputStream(outputFile.getPath());
            } else {
                fileOutput = new FileOutputStream(outputFile.getPath(), true);
            }

            input = new BufferedInputStream(urlConnection.getInputStream());
            output = new BufferedOutputStream(fileOutput, BUFF_SIZE);
            byte[] buffer = new byte[BUFF_SIZE];

            // Stops at end of stream or once the task is cancelled. A stopped download leaves its
            // partial file in place, so a later task can resume from it.
            for (int count; !isCancelled() && (count = input.read(buffer, 0, BUFF_SIZE)) >= 0; )  {
                output.write(buffer, 0, count);
                totalBytesWritten += count;
                if (contentLength >= 0) {
                    // 7500 of 10000 bytes gives 75. If the formatted text does not parse, the
                    // previous progress is kept.
                    try {getDownloadableDocument().mDownloadProgress = Integer.parseInt(mDecimalFormatter.format((totalBytesWritten * 100) / totalBytesGross));}
                    catch (NumberFormatException ignored) {/* keep the previous progress value */}
                }
                // Published after every chunk, even when unchanged; onProgressUpdate filters
                // repeats.
                publishProgress(getDownloadableDocument().mDownloadProgress);
            }
        } catch (IOException e) {
            MyLogs.e("Error downloading document : " + getDownloadableDocument().mDbId + " - "+ e.getMessage());
            e.printStackTrace();
            mError = 3;
            // A stream broken by a pause or cancel is marked as already cancelled, so no error is
            // reported. A genuine failure instead cancels the task so that onCancelled delivers
            // the error.
            if (isCancelled()) {
                mDownloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_ALREADY_CANCELLED;
            } else {
                mDownloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_ERROR;
                cancel(true);
            }
        } catch (Exception e) {
            MyLogs.e("Error downloading document : " + getDownloadableDocument().mDbId + " - "+ e.getMessage());
            e.printStackTrace();
            mError = 1;
            if (isCancelled()) {
                mDownloadStatus =  DocumentDownloadTaskStatus.DDT_STATUS_ALREADY_CANCELLED;
            } else {
                mDownloadStatus =  DocumentDownloadTaskStatus.DDT_STATUS_ERROR;
                cancel(true);
            }

        } finally {
            // The buffered stream is flushed and closed before the file stream so its pending
            // bytes reach disk. The separate try blocks keep a flush failure from skipping the
            // connection cleanup.
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (Exception e) {
                MyLogs.e(e.getMessage());
            }
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (input != null) {
                    input.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                MyLogs.e(e.getMessage());
            }
        }
        // This value reaches onPostExecute, or onCancelled if the task was cancelled.
        return mDownloadStatus.getValue();
    }

    @Override
    protected void onCancelled(Integer integer) {
        // A null result carries no status to check, so only a log entry is written.
        if (integer == null) {
            MyLogs.e("onCancelled: integer arg is NULL (Dl status: " + mDownloadStatus + ")");
            return;
        }
        MyLogs.i("Download cancelled : " + mDownloadStatus);
        // Pause and cancel already notified the listener in their own methods, so only the error
        // status triggers a callback here.
        if (integer.intValue() == DocumentDownloadTaskStatus.DDT_STATUS_ERROR.getValue() && getDocumentDownloadListener() != null) {
            getDocumentDownloadListener().downloadProcessError(getDownloadableDocument(), mError);
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null) {
            MyLogs.e("onProgressUpdate: values arg is NULL (Dl status: " + mDownloadStatus + ")");
            return;
        }
        getDownloadableDocument().mDownloadProgress = values[0];
        // mDownloadProgress is always updated, but the listener is called only when the value rose
        // by at least one point or has reached 100. For example, 40 after 40 is skipped, while 41
        // is passed on.
        if (values[0] - mProgress >= 1 || mProgress == 100) {
            mProgress = values[0];
            if (getDocumentDownloadListener() != null)
                getDocumentDownloadListener().updateProgress(getDownloadableDocument());
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Reached only when the loop ended without cancellation, so the listener is told the file
        // is complete.
        MyLogs.i("Download task completed");
        if (getDocumentDownloadListener() != null) {
            getDocumentDownloadListener().downloadProcessCompleted(getDownloadableDocument());
        }
    }

    @Override
    public void pauseDownload() {
        MyLogs.i("Download task pause called");
        // A finished task keeps its status, yet the listener still gets the paused callback.
        if (getStatus() !=  AsyncTask.Status.FINISHED) {
            mDownloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_PAUSED;
            cancel(true);
        }
        if (getDocumentDownloadListener() != null) {
            getDocumentDownloadListener().downloadProcessPaused(getDownloadableDocument());
        }
    }

    @Override
    public void cancelDownload() {
        MyLogs.i("Download task stop called");
        // As with pausing, the canceled callback fires even when the task had already finished.
        if (getStatus() !=  AsyncTask.Status.FINISHED) {
            mDownloadStatus = DocumentDownloadTaskStatus.DDT_STATUS_CANCELED;
            cancel(true);
        }
        if (getDocumentDownloadListener() != null) {
            getDocumentDownloadListener().downloadProcessCanceled(getDownloadableDocument());
        }
    }

}
