/*
 * Opens PDF document 9801 in the web reader. It checks that the reader's container holds a
 * ReaderPDFFragment and that the WebView loaded the bundled pdf.js viewer, with the document's
 * download URL as its file parameter. It also reads the bundled assets to check that the viewer
 * references pdf.min.js and that the library file is present with real content.
 */
package com.draledex.lib.ui.courseopener.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.draledex.lib.ui.courseopener.Readers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** A PDF not on the device opens from its address in the pdf.js viewer bundled with the app. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPDFFragmentTest {

    @Test
    public void anOnlinePdfOpensInTheBundledViewer() throws Exception {
        Readers.logIn();
        ReaderWebContentActivity reader = Readers.webReader("9801", "Le plan de révision");

        // The container id comes from com.studilib.R in full, the same R the other reader tests
        // import.
        assertTrue(reader.getSupportFragmentManager().findFragmentById(com.studilib.R.id.container_mctivity_module) instanceof ReaderPDFFragment);
        // The download URL is appended after "file=" with no encoding.
        assertEquals("file:///android_asset/pdfjs/web/viewer.html?file=" + Readers.document("9801").mDownloadUrl,
                shadowOf(Readers.webView(reader)).getLastLoadedUrl());
        // Try-with-resources closes both asset streams even when an assertion fails.
        try (InputStream viewer = reader.getAssets().open("pdfjs/web/viewer.html");
             InputStream pdfJs = reader.getAssets().open("pdfjs/build/pdf.min.js")) {
            assertTrue(new String(viewer.readAllBytes(), StandardCharsets.UTF_8).contains("src=\"../build/pdf.min.js\""));
            // A size above 100 000 bytes tells a real library apart from an empty or placeholder
            // file.
            assertTrue(pdfJs.readAllBytes().length > 100_000);
        }
    }
}
