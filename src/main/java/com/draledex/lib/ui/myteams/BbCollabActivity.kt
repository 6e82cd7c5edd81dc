/*
 * Opens the room URL from the intent in a full-screen WebView with JavaScript, DOM storage and
 * media playback that needs no user gesture. It answers the page's permission requests by origin:
 * a request is granted for all its resources only when its scheme, host and port equal those of
 * the room URL, and any other origin is denied. The WebView is destroyed with the activity,
 * provided it was created.
 */
package com.draledex.lib.ui.myteams

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.draledex.lib.abstracts.MyAbstractActivity

/**
 * Shows the team's visio room (Blackboard Collaborate) whose URL comes in URL_EXTRA. Without a
 * URL the screen closes at once.
 */
class BbCollabActivity : MyAbstractActivity() {

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(URL_EXTRA)
        // Finishing and returning here leaves webView uninitialised, which onDestroy checks for.
        if (url.isNullOrEmpty()) {
            finish()
            return
        }

        webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.webViewClient = WebViewClient()
        // The room asks for camera and microphone through the page.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                val room = Uri.parse(url)
                val origin = request.origin
                // For example, the room host on port 443 against a request from the same host on
                // port 8443 is denied. When neither has an explicit port, both read -1 and match.
                if (origin.scheme == room.scheme && origin.host == room.host && origin.port == room.port) {
                    request.grant(request.resources)
                } else {
                    request.deny()
                }
            }
        }
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // Reading an uninitialised lateinit property throws, so this check covers the early finish
        // in onCreate.
        if (::webView.isInitialized) {
            webView.destroy()
        }
        super.onDestroy()
    }

    override fun getPageNameForAnalytics(): String = "BbCollab"

    override fun isConnected() {}

    override fun notConnected() {}

    override fun userDataUpdated() {}

    companion object {
        val URL_EXTRA = "bb_collab_url"
    }
}
