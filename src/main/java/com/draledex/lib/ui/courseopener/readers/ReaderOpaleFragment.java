/*
 * Reads an Opale course, downloaded or online, in the inherited WebView and remembers the last
 * page opened. loadContent either opens index.html or, when a saved page other than the index
 * exists, asks whether to continue or restart. loadPage builds the page URL, loads it, records its
 * host in mDocumentHost and saves it as the last opened page. configureShouldOverrideURL then
 * keeps HTML pages on that host inside the WebView, saving each one, and sends other links to
 * FileOpener.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.File;
import java.io.IOException;

public class ReaderOpaleFragment extends ReaderWebContentFragment {

    /**
     * Host of the page most recently loaded by loadPage, used to tell in-course links from outside
     * ones.
     */
    private String mDocumentHost;

    public static ReaderOpaleFragment newInstance(final String _id) {
        ReaderOpaleFragment newFragment = new ReaderOpaleFragment();
        Bundle args = new Bundle();
        args.putString("id", _id);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public boolean configureShouldOverrideURL(final WebView _view, final String _url) {
        // Every intercepted URL is recorded as the current page, even one then handed to
        // FileOpener.
        mCurrentPage = _url;
        // Pages whose path ends in "html" on the document's host stay in the WebView and are saved
        // as the last page. Other URLs go to FileOpener, and false lets the WebView load them if
        // that throws.
        final Uri uri = Uri.parse(_url);
        final String path = uri.getPath();
        if (path != null && path.endsWith("html") && uri.getHost().equals(mDocumentHost)) {
            DownloadableDocument.DownloadableDocuments.updateLastOpenedPage(mContext.getContentResolver(), _url, mDownloadbleDocument);
            return false;
        } else {
            try {
                FileOpener.openURL(requireContext(), _url);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    //---------------------------------------------------------------------------------------------
    // Content and valuable data overriding
    //---------------------------------------------------------------------------------------------

    @Override
    public void loadContent(String url) {
        // A saved page such as ".../chapter2.html" opens the dialog. An empty value or one ending
        // in "/index.html" starts at the index. mLastOpenedPage must not be null.
        if (!mDownloadbleDocument.mLastOpenedPage.isEmpty() && !mDownloadbleDocument.mLastOpenedPage.endsWith("/index.html")) {
           showRestartOrContinueAlertDialog();
        } else {
            loadPage("index.html");
        }
    }

    private void showRestartOrContinueAlertDialog() {
        final Activity activity = getActivity();
        if (activity != null) {
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            // Not cancelable, so the user must pick an item before anything loads.
            builder.setCancelable(false);

            builder.setTitle(R.string.restart_or_continue_reading_title)
                    .setItems(R.array.restart_or_continue_choices, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            if (which == 0) {
                                loadPage(mDownloadbleDocument.mLastOpenedPage);
                            } else {
                                loadPage("index.html");
                            }
                        }
                    });
            // The dialog is shown only while the activity is alive, since showing it on a
            // finishing or destroyed activity would fail.
            if (!activity.isFinishing() &&
                    !activity.isDestroyed()) {
                builder.show();
            }
        }
    }

    @Override
    protected void configureOnReceivedError(WebView _view, int _error_code) {
        // Nothing
    }

    private void loadPage(String pageUrlLastComponent) {
        String pageUrl;
        // Local doc
        if (mDownloadbleDocument.mDownloaded) {
            File fileParent = new File(mDownloadbleDocument.mFilePath).getParentFile();
            // A downloaded course is read from the folder holding its file, for example index.html
            // next to the stored file.
            pageUrl = "file:///" + fileParent + "/" + pageUrlLastComponent;
            mDocumentHost = Uri.parse(pageUrl).getHost();
            mWebView.loadUrl(pageUrl);
        } else {
            // Online doc
            pageUrl = mDownloadbleDocument.mDownloadUrl.replace("opale.zip", pageUrlLastComponent);
            mWebView.loadUrl(pageUrl);
            mDocumentHost = Uri.parse(pageUrl).getHost();
        }
        // The page is saved as last opened as soon as it is requested, so the next loadContent can
        // offer to continue there.
        DownloadableDocument.DownloadableDocuments.updateLastOpenedPage(mContext.getContentResolver(), pageUrl, mDownloadbleDocument);
        mCurrentPage = pageUrl;
    }

}
