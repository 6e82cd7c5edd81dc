/*
 * Reads the form URL from the arguments in onCreate and builds a WebView with JavaScript and DOM
 * storage in onCreateView. onViewCreated loads the URL unless a saved WebView state is restored. A
 * failed main-frame load is replaced by the bundled 404 page. onSaveInstanceState stores the
 * WebView history, and allowToGoHome lets the host use a back press inside the form first.
 */
package com.draledex.lib.ui.suggestion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.studilib.R;

/**
 * The suggestion form, a web page loaded from the URL given to newInstance. Every link stays in
 * the WebView.
 */
public class SuggestionFragment extends MyAbstractFragment {

    public static final String ARG_URL = "url_suggestion";

    private static final String FRAGMENT_TITLE = "Vos suggestions";

    private String mUrl;
    private WebView mWebView;

    public SuggestionFragment() {
    }

    /**
     * The URL travels in the arguments Bundle, so it is still there after the fragment is
     * recreated.
     */
    public static SuggestionFragment newInstance(final String url) {
        final SuggestionFragment fragment = new SuggestionFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mUrl stays null.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.webview_fragment, container, false);
        mWebView = view.findViewById(R.id.webViewSection);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onReceivedError(final WebView webView, final WebResourceRequest request, final WebResourceError error) {
                // Errors from images, scripts and other sub-resources are ignored, so only a page
                // that fails as a whole shows the 404 page.
                if (request.isForMainFrame()) {
                    webView.loadUrl("file:///android_asset/404.html");
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored state brings back the visited pages and their back history, so the form URL
        // is not loaded again.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        // The view may not exist yet when state is saved, hence the null check.
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Goes back one page in the form when it can.
     *
     * @return true when there is no page to go back to
     */
    public boolean allowToGoHome() {
        // For example, after opening page A and then page B in the form, the first call goes back
        // to A and returns false. At A there is no history, so the next call returns true.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return false;
        }
        return true;
    }

    @Override
    protected String getTitle() {
        return FRAGMENT_TITLE;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_SUGGESTION);
    }

    @Override
    public void getAllViews(final View rootView) {
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }
}
