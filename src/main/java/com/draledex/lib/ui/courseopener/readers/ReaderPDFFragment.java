/*
 * Shows a PDF through the bundled pdf.js viewer in the inherited WebView, passing the file in the
 * viewer's file parameter. A downloaded document is given as a file URL and any other as its
 * encoded download URL. Links are never intercepted.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;

public class ReaderPDFFragment extends ReaderWebContentFragment {

    public static ReaderPDFFragment newInstance(final String _id) {
        ReaderPDFFragment newFragment = new ReaderPDFFragment();
        Bundle args = new Bundle();
        args.putString("id", _id);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void loadContent(String url) {
        String file_name, loading_url = "file:///android_asset/pdfjs/web/viewer.html?file=";

        // Status 0: the file is read from local storage
        if (mDownloadbleDocument.mDownloadStatus == DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED) {
            file_name = "file:///" + mDownloadbleDocument.mFilePath;
        } else {
            // Colons and slashes stay as they are, and characters such as spaces, "?" and "&" are
            // percent-encoded. They then stay inside the file parameter, so "a b.pdf" becomes
            // "a%20b.pdf".
            file_name = Uri.encode(mDownloadbleDocument.mDownloadUrl, ":/");
        }

        loading_url += file_name;
        mWebView.loadUrl(loading_url);
    }

    @Override
    public boolean configureShouldOverrideURL(final WebView _webView, final String _url) {
        // Returning false keeps every navigation inside the WebView.
        return false;
    }
}
