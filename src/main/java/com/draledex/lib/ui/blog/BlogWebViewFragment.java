package com.draledex.lib.ui.blog;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This fragment deal with the HTML page for the Blog part
 *
 */
public class BlogWebViewFragment extends MyAbstractFragment {
    //---- Data's
    //---- --- Argument constant
    public final static String ARG_URL = "url_blog";

    //--- Fragment title in action bar
    private static final String FRAGMENT_TITLE = "Blog";

    //--- Other objects
    private String mUrl;
    private ArrayList<String> mUrlHistory = new ArrayList<>();
    //---- Graphics controls
    private WebView mWebView;

    /**
     * Empty constructor
     */
    public BlogWebViewFragment() { }

    /**
     * Instantiate a new Fragment with parameters
     * @param url pass the string url adress of the page
     * @return A new instance of fragment {@link BlogWebViewFragment}.
     */
    public static BlogWebViewFragment newInstance(final String url) {
        BlogWebViewFragment fragment = new BlogWebViewFragment();
        Bundle _args = new Bundle();
            _args.putString(ARG_URL, url);
        fragment.setArguments(_args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mUrl stays null when the fragment was created without arguments.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
        }
    }

    //---- Inherit of MyAbstractFragment
    /**
     * return the name of the page
     * @return pagename
     */
    @NonNull
    @Override
    public String getPageNameForAnalytics() { return getResources().getString(R.string.GA_SCREEN_BLOG); }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(final @NonNull LayoutInflater pInflater, final @Nullable ViewGroup pContainer, final @Nullable Bundle pSavedInstanceState) {
        View view = pInflater.inflate(R.layout.webview_fragment, pContainer, false);
        mWebView = view.findViewById(R.id.webViewSection);
        // Transparent background
        mWebView.setBackgroundColor(0x00000000);
        // The smallest initial scale, together with overview mode and a wide viewport, makes the
        // page open zoomed out to fit the screen width.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final @NonNull WebView webView, final @NonNull String url) {
                // Links under the blog's address stay in this WebView and are pushed onto
                // mUrlHistory; returning false lets the WebView load them itself.
                if(url.startsWith(getString(R.string.full_url_blog_comnicia))) {
                    mUrlHistory.add(url);
                    return false;
                } else if (URLUtil.isValidUrl(url)) {
                    // Other valid URLs are handed to FileOpener and true stops the WebView from
                    // loading them. If opening throws, false makes the WebView load the link
                    // instead, and it is not recorded in the history.
                    try { FileOpener.openURL(requireContext(), url); return true; }
                    catch (IOException exception) { exception.printStackTrace(); return false; }
                } else {
                    // Invalid URLs are left to the WebView and are not recorded in the history.
                    return false;
                }
            }

            // This overload receives the request and error objects; the deprecated one below takes
            // an error code and failing URL. Both load the same local asset page.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final @NonNull WebView webView, final @NonNull WebResourceRequest request, final @NonNull WebResourceError error) {
                // Show the local error page
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && request.isForMainFrame()) { webView.loadUrl("file:///android_asset/404.html"); }
                super.onReceivedError(webView, request, error);
            }

            // The deprecated overload taking an error code and failing URL. Before API 23 it shows
            // the same local asset page; later, the overload above has already shown it.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(final @NonNull WebView webView, final int errorCode, final @NonNull String description, final @NonNull String failingUrl) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { webView.loadUrl("file:///android_asset/404.html"); }
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        return view;
    }

    @Override
    public void getAllViews (View pGraphicView) { }

    /**
     * Called immediately after onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     * @param view The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setFocusableInTouchMode(true);
        // On recreation the WebView state and the link history both come from the bundle, so the
        // argument URL is only loaded on first creation.
        if (savedInstanceState != null){
            mWebView.restoreState(savedInstanceState);
            mUrlHistory = savedInstanceState.getStringArrayList("HISTORY");
        } else {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Save current instance local data
     * @param outState bundle
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The WebView state and the history are saved into the same bundle so that onViewCreated
        // restores them as a matching pair.
        mWebView.saveState(outState);
        outState.putStringArrayList("HISTORY", mUrlHistory);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return FRAGMENT_TITLE;
    }

    /**
     * Go back to the previous blog page when there is one
     * @return true if the blog home is shown or there is no history, false if a previous page was loaded
     */
    public boolean allowToGohome(){
        // Walks back through mUrlHistory. It drops the current entry, then loads the new last
        // entry, or the blog home when none is left. For example, with history [A, B] and B shown,
        // B is dropped, A is loaded and false is returned. Returns true without loading anything
        // when the home page is shown or the history is empty.
        if ( !mWebView.getUrl().equals(getResources().getString(R.string.full_url_blog_comnicia))
                && (mUrlHistory.size() != 0)){
            mUrlHistory.remove(mUrlHistory.size()-1);
            String _url;
            if (mUrlHistory.isEmpty()) {
                _url = getResources().getString(R.string.full_url_blog_comnicia);
            } else {
                _url = mUrlHistory.get(mUrlHistory.size()-1);
            }
            mWebView.loadUrl(_url);
            return false;
        } else
            return true;
    }

    //------------------------------------------------ ABSTRACTED METHODS --------------------------------------------
    @Override
    protected void isConnected() { }

    @Override
    protected void notConnected() { }
}
