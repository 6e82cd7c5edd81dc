/*
 * Shows an evaluation page from a URL passed in the arguments in a WebView with JavaScript and DOM
 * storage enabled. onCreate reads the URL, onCreateView finds the WebView, and onViewCreated
 * configures it before loading. A main-frame not-found or host-lookup error swaps the page for a
 * bundled 404 asset. Navigation away from the page never loads in the WebView, and a link to the
 * platform's host closes the activity. The MyAbstractFragment hooks are implemented with no
 * behavior.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.studilib.R;

import java.net.HttpURLConnection;

public class ReaderEvaluationFragment extends MyAbstractFragment {
    public WebView mWebView;
    public String  mUrl;

    //----------------------------------------------------------------------------------------------
    // Static Methods
    //----------------------------------------------------------------------------------------------
    public static ReaderEvaluationFragment newInstance(final String url_eval) {
        ReaderEvaluationFragment newFragment = new ReaderEvaluationFragment();
        Bundle args = new Bundle();
        args.putString("url_eval", url_eval);
        newFragment.setArguments(args);
        return newFragment;
    }

    //----------------------------------------------------------------------------------------------
    // Fragment implementation
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built by newInstance, otherwise getArguments() is
        // null.
        mUrl = getArguments().getString("url_eval");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.web_reader_fragment, container, false);
        mWebView = (WebView) root.findViewById(R.id.wv_web_reader_fragment);
        return root;
    }

    @Override
    public void onViewCreated(final View _view, @Nullable final Bundle _savedInstanceState) {
        super.onViewCreated(_view, _savedInstanceState);

        // Configuration runs before the first load so the client and settings already apply to it.
        configWebView();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the WebView together with the fragment.
        mWebView.onResume();
    }

    //---------------------------------------------------------------------------------------------
    // MyAbstractFragment implementation
    //---------------------------------------------------------------------------------------------

    @Override
    protected String getTitle() {
        // Neither a title nor an analytics page name is provided for this screen.
        return null;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    public void getAllViews(final View _view) {

    }

    //---------------------------------------------------------------------------------------------
    // WebView configuration
    //---------------------------------------------------------------------------------------------
    private void configWebView() {
        // Pages may run scripts and use DOM storage. File URLs cannot read other files or reach
        // other origins.
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Fixes text scaling at 100 percent for the evaluation page.
        mWebView.getSettings().setTextZoom(100);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView _view, final String _url) {
                // The background stays transparent until the first navigation, then turns white.
                mWebView.setBackgroundColor(Color.WHITE);

                return configureShouldOverrideURL(_view, _url);
            }

            @Override
            public void onReceivedError(final WebView _webView, final WebResourceRequest _request, final WebResourceError _error) {
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    // -2 is WebViewClient.ERROR_HOST_LOOKUP. Either error on the main frame replaces
                    // the page with the bundled 404 asset.
                    if (_request.isForMainFrame() && (HttpURLConnection.HTTP_NOT_FOUND == _error.getErrorCode() || -2 == _error.getErrorCode())) {
                        _webView.loadUrl("file:///android_asset/404.html");
                    }
                }
                super.onReceivedError(_webView, _request, _error);
            }

            @Override
            public void onReceivedError(final WebView _webView, final int _errorCode, final String _description, final String _failingUrl) {
                // Older-API counterpart of the handler above. The SDK checks mean exactly one of
                // the two replaces the page.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (HttpURLConnection.HTTP_NOT_FOUND == _errorCode || -2 == _errorCode)) {
                    _webView.loadUrl("file:///android_asset/404.html");
                }
                super.onReceivedError(_webView, _errorCode, _description, _failingUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
        });
    }

    public boolean configureShouldOverrideURL(final WebView _view, final String _url) {
        // Every navigation returns true, so no link loads in this WebView. A host with the
        // platform's suffix finishes the host activity, and any other link is simply ignored. A
        // URL with no host does neither.
        String host = Uri.parse(_url).getHost();
        if (host != null && host.endsWith("app.learning-platform.example")) {
            getActivity().finish();
        }
        return true;// return false -> load url; return true -> override;
    }
}
