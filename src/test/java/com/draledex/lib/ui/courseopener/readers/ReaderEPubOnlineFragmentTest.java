/*
 * Opens ePub document 9802 in the web reader and checks that the WebView loaded the EPUB_PLAYER
 * string with the document's download URL appended. It then calls the WebViewClient's
 * shouldOverrideUrlLoading directly. An address under EPUB_PREFIX returns false and stays in the
 * player. Any other address returns true and must start an ACTION_VIEW intent for that address.
 */
package com.draledex.lib.ui.courseopener.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.draledex.lib.ui.courseopener.Readers;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ePub opens in the online player; a link out of the player opens outside the app. */
@RunWith(RobolectricTestRunner.class)
public class ReaderEPubOnlineFragmentTest {

    @Test
    public void theBookOpensInThePlayerAndOutsideLinksLeaveIt() throws Exception {
        Readers.logIn();
        ReaderWebContentActivity reader = Readers.webReader("9802", "Le guide de l'étudiant");
        WebView web = Readers.webView(reader);
        // The expected URL is a plain concatenation, so no separator or encoding is expected
        // between the player address and the book's URL.
        assertEquals(reader.getString(R.string.EPUB_PLAYER) + Readers.document("9802").mDownloadUrl, shadowOf(web).getLastLoadedUrl());

        // The "#chapitre-2" fragment shows that a link inside the book, even to a part of a page,
        // is left to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reader.getString(R.string.EPUB_PREFIX) + "guide-etudiant.epub#chapitre-2"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.onisep.fr/"));
        // The next started activity is the one the true return above launched for the outside
        // link.
        Intent out = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://www.onisep.fr/", out.getDataString());
    }
}
