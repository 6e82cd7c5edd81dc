/*
 * Opens quiz document 9803 in the web reader and checks that the WebView loaded the
 * LMS_QUIZ_READER format filled with five URL-encoded values. It then feeds the WebChromeClient a
 * "Quiz ended" console message, as the quiz page would log it. That message must finish the reader
 * with RESULT_OK and a result intent carrying the document id under "id_doc".
 */
package com.draledex.lib.ui.courseopener.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.courseopener.Readers;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** A quiz runs in the school's quiz page; its end closes the reader and hands the document back to the module screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderQuizFragmentTest {

    /**
     * Encodes in UTF-8 with form encoding, so a space becomes "+" and "/" becomes "%2F". The
     * expected URL must be built the same way as the reader builds it.
     */
    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Test
    public void theQuizPageGetsTheQuizAndTheSessionAndItsEndClosesTheReaderWithTheDocument() throws Exception {
        Readers.logIn();
        ReaderWebContentActivity reader = Readers.webReader("9803", "Quiz : les méthodes");
        WebView web = Readers.webView(reader);

        // The format arguments in order are: the quiz's download URL, the session token from
        // UserLMS, the document id, the production quiz prefix and "18003".
        String expected = String.format(reader.getString(R.string.LMS_QUIZ_READER), enc(Readers.document("9803").mDownloadUrl),
                enc(UserLMS.getInstance(reader).mToken), enc("9803"), enc(reader.getString(R.string.PREFIX_LMS_PROD_QUIZ)), enc("18003"));
        assertEquals(expected, shadowOf(web).getLastLoadedUrl());

        // The message source is the quiz URL itself. Only the text "Quiz ended" is what the test
        // relies on to end the reader.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Quiz ended", expected, 1, ConsoleMessage.MessageLevel.LOG));
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertEquals("9803", shadowOf(reader).getResultIntent().getStringExtra("id_doc"));
    }
}
