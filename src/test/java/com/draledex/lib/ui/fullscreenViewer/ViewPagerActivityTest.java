/*
 * Starts ViewPagerActivity with three picture URLs and position 1, as a tap on the second picture
 * would, and checks that the pager holds all three and shows that one. The resumed fragment's
 * "img_url" argument tells which URL is displayed.
 */
package com.draledex.lib.ui.fullscreenViewer;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A comment's pictures in full screen, opened on the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    @Test
    public void opensOnTheTappedPictureAmongTheOthers() {
        Context app = RuntimeEnvironment.getApplication();
        String base = app.getString(R.string.PREFIX_LMS_URL) + "media/comments/";
        // The URLs share the comment-media base under PREFIX_LMS_URL, so only the file name tells
        // the pages apart.
        ArrayList<String> pictures = new ArrayList<>(List.of(base + "1.png", base + "2.png", base + "3.png"));
        // Position 1 is zero-based and points at 2.png.
        Intent tap = new Intent(app, ViewPagerActivity.class)
                .putStringArrayListExtra(ViewPagerActivity.EXTRA_URL_IMG, pictures)
                .putExtra(ViewPagerActivity.EXTRA_POSITION_PHOTO, 1);
        ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, tap).setup().get();

        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The page fragment may be resumed only after setup, so the test polls shown for up to 5
        // seconds.
        idleUntil(() -> shown(viewer) != null, 5000);
        assertEquals(base + "2.png", shown(viewer).getArguments().getString("img_url"));
    }

    /** The page the pager resumed, the only one it resumes. */
    private static Fragment shown(ViewPagerActivity viewer) {
        // Returns the first resumed fragment, or null while none is resumed yet.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) return page;
        }
        return null;
    }
}
