/*
 * Shows a Vimeo video by wrapping its player URL in an iframe inside a generated HTML page. The
 * page is loaded, base64-encoded, into the WebView inherited from ReaderWebContentFragment.
 * newInstance stores the id under the "id" argument, and loadContent treats its argument as that
 * id.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

public class ReaderVimeoFragment extends ReaderWebContentFragment {

    /**
     * Puts the id in the fragment arguments under "id", so it is kept when the system re-creates
     * the fragment.
     */
    public static ReaderVimeoFragment newInstance(String vimeoId){
        ReaderVimeoFragment f = new ReaderVimeoFragment();

        Bundle args = new Bundle();
        args.putString("id", vimeoId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void loadContent(String url) {
        String vimeoId = url;

        String htmlTags = "<iframe frameborder=\"0\" webkitallowfullscreen=\"\" src=\"https://player.vimeo.com/video/" + vimeoId + "\"></iframe>";
        String header = "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; minimum-scale=1.0; user-scalable=0;\"/><style>html, body {width: 100%;height: 100%; background-color: black;} #container {width: 90%;height: 100%;tmargin-left: auto;margin-right: auto;}#container {position: relative;}iframe {position: absolute;top: 50%;margin-top:-200px;width: 100%;height: 400px;}</style></head><body>";
        String html = "<html><head>"
                + header
                + "<div id=\"container\">"
                + htmlTags
                + "</div></body></html>";

        byte[] data = html.getBytes();
        // Base64 keeps characters such as '#' in the page's CSS from being read as URL syntax by
        // loadData.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);

        mWebView.loadData(base64, "text/html; charset=utf-8", "base64");
    }

    @Override
    public boolean configureShouldOverrideURL(WebView view, String url) {
        // Returning false lets the WebView load every navigation itself instead of handing it
        // elsewhere.
        return false;
    }
}
