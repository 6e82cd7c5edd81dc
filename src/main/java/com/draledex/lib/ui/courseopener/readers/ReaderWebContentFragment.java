/*
 * Abstract base for web-based readers. onCreate resolves the DownloadableDocument named by the id
 * argument, retrying a bounded number of times. onViewCreated configures the WebView, hands the
 * document's download URL to the subclass's loadContent, and asks the host to install the forum
 * drawer when the resource allows it. Subclasses supply loadContent and
 * configureShouldOverrideURL; navigation is delegated to the latter, and main-frame 404 or
 * host-lookup errors load a bundled page. A chrome client shows full-screen custom views in
 * mTargetView, and each lifecycle step is forwarded to the WebView.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolver;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

public abstract class ReaderWebContentFragment extends MyAbstractFragment {

	public static final String ARG_DOCUMENT_ID = "id";
	public static final String ARG_DOCUMENT_URL = "url_eval";
	public static final String ID = "id_doc";

	/**
	 * Returned to the host through getCurrentPageUrl.
	 */
	protected String mCurrentPage = "https://resources.example/none.html";
	protected WebView mWebView;
	/**
	 * Set to true by the host's setDrawer.
	 */
	protected boolean mIsSetDrawer = false;

	private ReaderWebContentInterface mListener;
	private View mCustomView;
	private FrameLayout mTargetView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	protected DownloadableDocument mDownloadbleDocument;

	private Resource mResource;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments with a non-null document id are required; otherwise the fragment fails fast
		// with a RuntimeException.
		if (getArguments() == null) {
			throw new RuntimeException("ReaderWebContentFragment - onCreate : getArguments() returned NULL!");
		} else {
			String idDocument = getArguments().getString(ARG_DOCUMENT_ID);
			if (idDocument == null) {
				throw new RuntimeException("ReaderWebContentFragment - onCreate : getArguments().getString(ARG_DOCUMENT_ID) returned NULL!");
			}

			ContentResolver contentResolver = requireActivity().getContentResolver();
			if(contentResolver == null) {
				throw new RuntimeException("ReaderWebContentFragment - onCreate : contentResolver is NULL!");
			}

			mDownloadbleDocument = retrieveDownloadableDocument(new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder()), contentResolver, idDocument);
		}
	}

	private DownloadableDocument retrieveDownloadableDocument(DownloadableDocumentResolver downloadableDocumentResolver, ContentResolver contentResolver, String idDocument){
		DownloadableDocument downloadableDocument = downloadableDocumentResolver.getDocumentWithDbId(contentResolver, idDocument);

		if(downloadableDocument == null){
			// Reached only when the first lookup returns null.
			downloadableDocument = retryRetrievingDownloadableDocumentOrRaiseException(10, downloadableDocumentResolver, contentResolver, idDocument);
		}

		return downloadableDocument;
	}

	/**
	 * Attempts run back-to-back. With retryCount 10, each null result decrements the count from 10
	 * down to 0, and a null at 0 throws. That makes 11 queries here, or 12 counting the first
	 * lookup.
	 */
	private DownloadableDocument retryRetrievingDownloadableDocumentOrRaiseException(int retryCount, DownloadableDocumentResolver downloadableDocumentResolver, ContentResolver contentResolver, String idDocument){
		long startTime = System.currentTimeMillis();
		DownloadableDocument downloadableDocument = null;
		while(downloadableDocument == null){
			downloadableDocument = downloadableDocumentResolver.getDocumentWithDbId(contentResolver, idDocument);
			if(downloadableDocument == null){
				if(retryCount == 0){
					raiseExceptionForNullDownloableDocument(startTime, retryCount, idDocument);
				}
				retryCount--;
			}
		}
		return downloadableDocument;
	}

	private void raiseExceptionForNullDownloableDocument(long startTime, int retryCount, String idDocument){
		String message = "ReaderWebContentFragment - onCreate : Failed to retrieve DownloadbleDocument (NULL value)! -> documentId = ";
		// Whole seconds, truncated; for example, 1999 ms gives 1. The reported retryCount is
		// always 0 here.
		long duration = (System.currentTimeMillis() - startTime) / 1000;
		message += idDocument + ".\nRetryCount: " + retryCount + ".\nDuration = " + duration + "seconds";
		throw new RuntimeException(message);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
				 final ViewGroup container,
				 final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.web_reader_fragment, container, false);
		mWebView = (WebView) view.findViewById(R.id.wv_web_reader_fragment);
		mTargetView = (FrameLayout) view.findViewById(R.id.target_view);

		// Détecte un touché sur la Webview, afin de réinitialiser le vie du bouton Fab
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				try {
					((ReaderWebContentActivity) getActivity()).resetFabButton();
				} catch (Exception e) {
					Log.e("ReaderWebContentFrag...", "ERROR! OnTouchListener(): " + e.toString());
				}
				// Returning false lets the WebView still handle the touch normally.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		configWebView();
		// Runs after configWebView so the subclass's content loads with the settings and clients
		// already in place.
		loadContent(mDownloadbleDocument.mDownloadUrl);

		mResource = Resource.getResourceWithDbId(mContext.getContentResolver(), mDownloadbleDocument.mRessourceDbId,true);

		boolean isForumEnabled = mResource.isForumEnabled(mContext) && !mResource.isAnnale(mContext);

		if (isForumEnabled) {
			// mListener is the host activity, cast in onAttach; a host that does not implement
			// ReaderWebContentInterface fails there.
			mListener.setDrawer();
		}

		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configWebView() {

		// Enables app cache, DOM storage, JavaScript and file access, including access from file
		// URLs, for the loaded pages.
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// Fixes text zoom at 100 percent.
		mWebView.getSettings().setTextZoom(100);

		mWebView.setWebChromeClient(new MyChromeClient());

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// The background switches from transparent to white on each navigation handed to
				// the subclass.
				mWebView.setBackgroundColor(Color.WHITE);
				return configureShouldOverrideURL(view, url);
			}

			@Override
			public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {

				// From API level M on, the request-based callbacks handle errors for the main
				// frame only. Below M, only the deprecated callback acts, so each error is handled
				// once per platform version.
				if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && request.isForMainFrame()) {
					configureOnReceivedError(view, error.getErrorCode());
				}
				super.onReceivedError(view, request, error);
			}

			@Override
			public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
				if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && request.isForMainFrame()) {
					configureOnReceivedError(view, errorResponse.getStatusCode());
				}
				super.onReceivedHttpError(view, request, errorResponse);
			}

			@Override
			@SuppressWarnings("deprecation")
			public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					configureOnReceivedError(view, errorCode);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}

	protected void configureOnReceivedError(WebView view, int errorCode) {
		// Only HTTP 404 and a failed host lookup show the bundled page. WebViewClient error codes
		// are negative, so they cannot be confused with HTTP status codes.
		if (404 == errorCode || WebViewClient.ERROR_HOST_LOOKUP == errorCode) {
			view.loadUrl("file:///android_asset/404.html");
		}
	}

	@Override
	protected String getTitle() {
		return "";
	}

	@Override
	public void isConnected() {
		// Empty !
	}

	@Override
	public void notConnected() {
		// Empty !
	}

	@Override
	public void getAllViews(final View v) {
		// Empty !
	}

	@Override
	public void onStart() {
		super.onStart();
		// Shows the container that receives full-screen custom views.
		mTargetView.setVisibility(View.VISIBLE);
	}

	/**
	 * Receives the document's download URL from onViewCreated.
	 */
	public abstract void loadContent(String url);

	/**
	 * The result is returned from shouldOverrideUrlLoading; true means the subclass handled the
	 * URL itself.
	 */
	public abstract boolean configureShouldOverrideURL(WebView view, String url);

	@Override
	public void onResume() {
		super.onResume();
		// Resumes and pauses the WebView together with the fragment, so the page stops extra
		// processing while hidden.
		mWebView.onResume();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		mListener = (ReaderWebContentInterface) activity;
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before the superclass teardown.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public String getPageNameForAnalytics() {
		return getResources().getString(R.string.GA_SCREEN_READER);
	}

	private class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {
			// The callback is kept so onHideCustomView can tell the WebView that full screen has
			// ended.
			mCustomViewCallback = paramCustomViewCallback;
			if (mTargetView != null) {
				mTargetView.addView(paramView);
				mTargetView.setVisibility(View.VISIBLE);
				mTargetView.bringToFront();
			}
			mCustomView = paramView;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no custom view is showing.
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			if (mTargetView != null) {
				mTargetView.removeView(mCustomView);
				mTargetView.setVisibility(View.GONE);
			}
			mCustomView = null;
			if (mCustomViewCallback != null) {
				mCustomViewCallback.onCustomViewHidden();
			}
		}

		@Override
		public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
			// Every page console message is logged at error level.
			MyLogs.e("******************************************" + consoleMessage.message());
			return super.onConsoleMessage(consoleMessage);
		}
	}
}
