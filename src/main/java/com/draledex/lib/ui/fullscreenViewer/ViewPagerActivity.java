/*
 * Builds the full-screen gallery. It reads the URL list from the intent and backs a ViewPager with
 * a state-saving fragment adapter that makes one PagerFragment per URL. On first creation only, it
 * jumps to the requested page.
 */
package com.draledex.lib.ui.fullscreenViewer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.studilib.R;

import java.util.ArrayList;

/**
 * Full screen pictures, one page each, swiped horizontally. Extras: "url_img" (the picture URLs)
 * and "position_photo" (the page shown first).
 */
public class ViewPagerActivity extends AppCompatActivity {

    public static final String EXTRA_URL_IMG = "url_img";
    public static final String EXTRA_POSITION_PHOTO = "position_photo";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pager_activity);

        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_URL_IMG);
        if (urls == null) {
            urls = new ArrayList<>();
        }
        // urls is reassigned above, so the anonymous adapter captures this final copy instead.
        final ArrayList<String> pictures = urls;

        final ViewPager viewPager = findViewById(R.id.view_pager);
        // Only the shown page's fragment is resumed; the others stay started.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(final int position) {
                return PagerFragment.newInstance(pictures.get(position));
            }

            @Override
            public int getCount() {
                return pictures.size();
            }
        });
        // The restored pager keeps its own page after a recreation.
        if (savedInstanceState == null) {
            // ViewPager clamps an out-of-range position to the last page, and false jumps to it
            // without scrolling.
            viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION_PHOTO, 0), false);
        }
    }
}
