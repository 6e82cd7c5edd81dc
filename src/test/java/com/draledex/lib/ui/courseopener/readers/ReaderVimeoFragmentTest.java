/*
 * Opens Vimeo document 9806 in the web reader. It then decodes the HTML that the reader passed to
 * the WebView to check that the page embeds Vimeo's player iframe for the video.
 */
package com.draledex.lib.ui.courseopener.readers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import com.draledex.lib.ui.courseopener.Readers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** A Vimeo video plays in Vimeo's player, embedded in the reader's page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderVimeoFragmentTest {

    @Test
    public void theVideoPlaysInVimeosPlayer() throws Exception {
        Readers.logIn();
        // The page is given to loadData rather than loaded from a URL, so the test reads it from
        // getLastLoadData.
        ShadowWebView.LoadData page = shadowOf(Readers.webView(Readers.webReader("9806", "Témoignage d'une ancienne élève"))).getLastLoadData();

        // The data is Base64, so it is decoded before any text comparison.
        String html = new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("<iframe frameborder=\"0\" webkitallowfullscreen=\"\" src=\"https://player.vimeo.com/video/76979871\"></iframe>"));
    }
}
