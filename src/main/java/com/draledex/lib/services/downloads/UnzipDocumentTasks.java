/*
 * Extracts a downloaded archive into the document's folder on a background thread, then hands a
 * success flag to the download listener from onPostExecute. A missing folder is created and filled
 * directly. An existing folder is filled through a "_TEMP" sibling and replaced only after
 * extraction succeeds. The result is false when the media check fails, space is short or
 * extraction throws.
 */
package com.draledex.lib.services.downloads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.utils.DonwloadableDocumentUtils;
import com.draledex.module_presentation_base.helpers.AndroidFile;

import java.io.File;

class UnzipDocumentTasks extends AsyncTask<Void, Integer, Boolean> {

    private final Context mContext;
    private final DownloadableDocument mDocument;
    private final DocumentDownloadTask.DocumentDownloadListener mDocumentDownloadListener;


    public UnzipDocumentTasks(Context context, DownloadableDocument document, DocumentDownloadTask.DocumentDownloadListener listener) {
        mContext = context;
        mDocument = document;
        mDocumentDownloadListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        DonwloadableDocumentUtils donwloadableDocumentUtils = new DonwloadableDocumentUtils(mContext, mDocument);
        Environment.getExternalStorageState();
        // When this helper returns true, nothing is extracted and the task reports false.
        if (!AndroidFile.laucnchDialogMediaNotMounted(mContext)) {

            File docPath = new File(mDocument.mFilePath).getParentFile();
            // A missing or non-directory path is created and extracted into directly; an existing
            // folder goes through the temporary sibling below.
            if (!docPath.exists() || !docPath.isDirectory()) {
                docPath.mkdirs();
                // If the space check fails, the method falls through to false without extracting.
                if (donwloadableDocumentUtils.isEnoughtAvailableSpace(docPath)) {
                    try {
                        // unzip
                        DonwloadableDocumentUtils.unzip(new File(mDocument.mTmpDownloadFilePath), docPath);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // make a copy of original doc dir
                final File tempFile = new File(docPath.getPath() + "_TEMP");
                if (donwloadableDocumentUtils.isEnoughtAvailableSpace(docPath)) {
                    try {
                        // unzip
                        // clear any leftover temp directory from an earlier failed unzip
                        if (tempFile.exists()) {
                            AndroidFile.removeDir(tempFile);
                        }
                        DonwloadableDocumentUtils.unzip(new File(mDocument.mTmpDownloadFilePath), tempFile);
                        // remove the original folder and rename the copy
                        AndroidFile.removeDir(docPath);
                        AndroidFile.rename(tempFile, docPath.getPath());

                        return true;
                    } catch (Exception e) {
                        // Any exception during extraction or the folder swap makes the task report
                        // false.
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        // Runs on the main thread with the result from doInBackground.
        mDocumentDownloadListener.unzipProcessCompleted(mDocument, status);
    }

}
