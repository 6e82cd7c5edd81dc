package com.draledex.lib.ui.courseopener.readers;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draledex.lib.ui.courseopener.Readers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book of the digital library: the reader asks the school for the user's reading address of the book's page, then shows it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScholarVoxFragmentTest {

    @Test
    public void theBookOpensAtItsPageAtTheAddressTheSchoolGivesTheUser() throws Exception {
        Readers.logIn();
        WebView web = Readers.webView(Readers.webReader("9805", "La bibliothèque numérique"));

        idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000);
        assertEquals("http://127.0.0.1:8642/scholarvox/reader?docid=88812345&page=12&user=105", shadowOf(web).getLastLoadedUrl());
    }
}
