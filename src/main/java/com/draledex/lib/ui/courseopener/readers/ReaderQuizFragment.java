/*
 * Runs a quiz page in the inherited WebView. The quiz URL is built from a string template filled
 * with the document, the user's token and a resource version id. Before loading, the activity
 * result is set to OK with the document id. The activity closes when the page logs a console
 * message containing "Quiz ended".
 */
package com.draledex.lib.ui.courseopener.readers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.studilib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReaderQuizFragment extends ReaderWebContentFragment {

    /**
     * Filled from the "ressource_version_id" argument in onCreate. It keeps the empty default when
     * there are no arguments.
     */
    String mRessourceVersionId = "";

    public static ReaderQuizFragment newInstance(final String _id, final String _ressourceVersionId) {
        ReaderQuizFragment newFragment = new ReaderQuizFragment();
        Bundle args = new Bundle();
        args.putString("id", _id);
        args.putString("ressource_version_id", _ressourceVersionId);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        if (getArguments() != null) {
            mRessourceVersionId = getArguments().getString("ressource_version_id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Installed after super.onViewCreated, so this client handles console messages from the
        // quiz page.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage.message().contains("Quiz ended")) {
                    getActivity().finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    @Override
    public void loadContent(String url) {
        // App cache is turned off for this quiz page.
        mWebView.getSettings().setAppCacheEnabled(false);

        Intent resultIntent = new Intent();

        resultIntent.putExtra("id_doc", ((DownloadableDocument)mDownloadbleDocument).mId);
        // The result is set before loading, so the caller receives the document id whenever the
        // activity finishes.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);

        try {

            // Five values fill the template in order: download URL, user token, document id, quiz
            // prefix and resource version id. Each is UTF-8 form-encoded, so "a b&c" becomes
            // "a+b%26c".
            url = String.format(getString(R.string.LMS_QUIZ_READER), URLEncoder.encode(mDownloadbleDocument.mDownloadUrl, "utf-8"), URLEncoder.encode(UserLMS.getInstance(mContext).mToken, "utf-8")
            , URLEncoder.encode(((DownloadableDocument)mDownloadbleDocument).mId, "utf-8"), URLEncoder.encode(getString(R.string.PREFIX_LMS_PROD_QUIZ), "utf-8"), URLEncoder.encode(mRessourceVersionId, "utf-8"));
            mWebView.loadUrl(url);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean configureShouldOverrideURL(final WebView _view, final String _url) {
        return false;
    }
}
