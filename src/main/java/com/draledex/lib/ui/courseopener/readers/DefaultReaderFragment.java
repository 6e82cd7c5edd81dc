package com.draledex.lib.ui.courseopener.readers;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows an internal web content ("interne" documents and videos given as an html page) by loading
 * its download URL; every link stays in the WebView.
 */
public class DefaultReaderFragment extends ReaderWebContentFragment {

    public static DefaultReaderFragment newInstance(final String _id) {
        DefaultReaderFragment newFragment = new DefaultReaderFragment();
        Bundle args = new Bundle();
        args.putString("id", _id);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void loadContent(String url) {
        mCurrentPage = url;
        mWebView.loadUrl(url);
    }

    @Override
    public boolean configureShouldOverrideURL(final WebView _view, final String _url) {
        mCurrentPage = _url;
        return false;
    }
}
