/*
 * Logs in, builds the course reader with the "id_course" extra, and checks the URL its WebView
 * last loaded: the LMS prefix, the elephorm reader path with the course id, and a tag made of the
 * upper-cased app name followed by "_102".
 */
package com.draledex.lib.ui.mediastore.elephorm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An Elephorm course, opened with the extra the catalogue passes, plays in the reader page tagged with the learner. */
@RunWith(RobolectricTestRunner.class)
public class ElephormCourseContentActivityTest {

    @Test
    public void courseLoadsItsReaderPageTaggedWithTheLearner() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        TestSupport.bindAppServices();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ElephormCourseContentActivity.class).putExtra("id_course", "9781234500028");
        // setup() runs the activity through resume, so the page load has already been asked for
        // when the WebView is read.
        WebView reader = Robolectric.buildActivity(ElephormCourseContentActivity.class, intent).setup().get().findViewById(R.id.reader_training);
        String tag = app.getString(R.string.app_name).toUpperCase() + "_102";
        assertEquals(app.getString(R.string.PREFIX_LMS_URL) + "elephorm/reader/9781234500028?tag=" + tag, shadowOf(reader).getLastLoadedUrl());
    }
}
