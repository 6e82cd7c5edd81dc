/*
 * Opens Opale course 9804 once and checks that it starts at index.html under the course root. A
 * page change, sent through the client's shouldOverrideUrlLoading, is let through and stored in
 * the provider as the page relative to that root. On a second open the reader asks whether to
 * restart or continue. Picking the first choice loads the stored page.
 */
package com.draledex.lib.ui.courseopener.readers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draledex.lib.ui.courseopener.Readers;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An Opale course read online remembers its page, and offers to go on from it the next time. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOpaleFragmentTest {

    /**
     * The course root on the local stub server. Every expected URL in the test is a relative page
     * appended to it.
     */
    private static final String COURSE = "http://127.0.0.1:8642/readers/opale/prise-de-notes/";

    @Test
    public void theCourseStartsAtItsIndexThenResumesAtTheLastPageRead() throws Exception {
        Readers.logIn();
        ReaderWebContentActivity first = Readers.webReader("9804", "La prise de notes");
        WebView web = Readers.webView(first);
        assertEquals(COURSE + "index.html", shadowOf(web).getLastLoadedUrl());

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, COURSE + "co/page-2.html"));
        // The stored value is the URL less the course root: COURSE + "co/page-2.html" leaves
        // "co/page-2.html".
        assertEquals("co/page-2.html", Readers.document("9804").mLastOpenedPage);

        ReaderWebContentActivity again = Readers.webReader("9804", "La prise de notes");
        // Index 0 of restart_or_continue_choices is the resume choice. choose waits up to 5000 ms
        // for the AlertDialog before clicking it.
        Readers.choose(again.getResources().getStringArray(R.array.restart_or_continue_choices)[0]);
        assertEquals(COURSE + "co/page-2.html", shadowOf(Readers.webView(again)).getLastLoadedUrl());
    }
}
