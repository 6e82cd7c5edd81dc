/*
 * Opens a document whose download URL returns the address to display. loadContent fetches that URL
 * with a GET on a background AsyncTask, strips the double quotes from the response and loads the
 * result in the inherited WebView. Links are never intercepted.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.draledex.lib.comm.HttpRequestManager;

public class ReaderScholarVoxFragment extends ReaderWebContentFragment {

    public static ReaderScholarVoxFragment newInstance(final String _id) {
        ReaderScholarVoxFragment newFragment = new ReaderScholarVoxFragment();
        Bundle args = new Bundle();
        args.putString("id", _id);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void loadContent(String url) {
        // The url argument is ignored, and the document's download URL is fetched instead.
        url = mDownloadbleDocument.mDownloadUrl;

        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                return new HttpRequestManager().sendGetRequest(mContext, params[0], null);
            }

            @Override
            protected void onPostExecute(final String s) {
                // Runs on the UI thread. Removing every double quote turns a quoted string
                // response into a bare URL.
                mWebView.loadUrl(s.replaceAll("\"", ""));
            }
        }.execute(url);
    }

    @Override
    public boolean configureShouldOverrideURL(final WebView _view, final String _url) {
        // Returning false keeps every navigation inside the WebView.
        return false;
    }
}
