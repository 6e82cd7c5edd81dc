/*
 * Shows an EPUB through an online player page inside the inherited WebView. Player URL and prefix
 * come from string resources in onCreate. loadContent appends the document's download URL to the
 * player URL. Navigation to other URLs is handed to FileOpener.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.os.Bundle;
import android.webkit.WebView;

import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.IOException;

public class ReaderEPubOnlineFragment extends ReaderWebContentFragment {

    public static ReaderEPubOnlineFragment newInstance(final String _id) {
        ReaderEPubOnlineFragment newFragment = new ReaderEPubOnlineFragment();
        Bundle args = new Bundle();
        args.putString("id", _id);
        newFragment.setArguments(args);
        return newFragment;
    }

    /**
     * Read from resources in onCreate; they stay empty until then.
     */
    private String mEpubPlayerURL = "";
    private String mEpubPlayerPrefix = "";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEpubPlayerURL = getString(R.string.EPUB_PLAYER);
        mEpubPlayerPrefix = getString(R.string.EPUB_PREFIX);
    }

    @Override
    public boolean configureShouldOverrideURL(final WebView _view, final String _url) {
        // URLs starting with the player prefix stay in the WebView and anything else goes to
        // FileOpener. If FileOpener throws, false lets the WebView load the URL itself.
        if (_url.startsWith(mEpubPlayerPrefix)) {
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
        // The url argument is ignored. The address is always the player URL followed by the
        // document's download URL.
        url = mEpubPlayerURL + mDownloadbleDocument.mDownloadUrl;
        mWebView.loadUrl(url);
    }

}
