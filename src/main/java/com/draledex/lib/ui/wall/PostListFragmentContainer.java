/*
 * Hosts the wall screen, with lists of posts and, in workgroup mode, the workgroup's member list.
 * onCreate reads the mode and workgroup id from the arguments, and onCreateView picks one of two
 * layouts by mode. After a short delay on the UI thread, onViewCreated either attaches a tabbed
 * ViewPager or puts the wall and members fragments into two fixed containers, depending on whether
 * the inflated layout has a tab layout. The nested pager adapter and getPageTitle both read
 * mIsWorkgroup to decide the number of tabs, what each tab holds and its label.
 */
package com.draledex.lib.ui.wall;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.profile.Workgroup;
import com.draledex.module_presentation_base.extensions.ThreadsHelper;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class PostListFragmentContainer extends MyAbstractFragment
{


    /**
     * Keys of the arguments bundle that newInstance writes and onCreate reads.
     */
    public static final String ARG_COMMENT_ID = "arg_comment_id";
    public static final String ARG_ID_WORKGROUP = "id_workgroup";
    public static final String ARG_IS_WORKGROUP = "is_workgroup";
    public static final String ARG_LIST_WORKGROUP = "workgroup_list";
    private int mGoToComment = -1;
    /**
     * These defaults stay when the no-argument newInstance is used: workgroup mode with an empty
     * workgroup id.
     */
    private boolean mIsWorkgroup = true;
    private String mIdWorkgroup = "";


    public static PostListFragmentContainer newInstance() {
        return new PostListFragmentContainer();
    }

    /**
     * The list is copied into an ArrayList because the bundle takes only an ArrayList of
     * Parcelables. A null list throws in that copy, and a null isWorkGroup throws when it is
     * unboxed.
     */
    public static PostListFragmentContainer newInstance(final String forceLoadSpecificCommentId, final Boolean isWorkGroup, final List<Workgroup> worgroups, final String idWorkgroup) {
        final PostListFragmentContainer fragment = new PostListFragmentContainer();
        final Bundle args = new Bundle();
        args.putString(ARG_COMMENT_ID, forceLoadSpecificCommentId);
        args.putBoolean(ARG_IS_WORKGROUP, isWorkGroup);
        args.putString(ARG_ID_WORKGROUP, idWorkgroup);
        args.putParcelableArrayList(ARG_LIST_WORKGROUP, new ArrayList<>(worgroups));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getBoolean gives false when the key is absent, so arguments without the flag choose
            // the non-workgroup mode, unlike the default of true used when there are no arguments;
            // getString likewise gives null.
            this.mIsWorkgroup = getArguments().getBoolean(ARG_IS_WORKGROUP);
            this.mIdWorkgroup = getArguments().getString(ARG_ID_WORKGROUP);
            getArguments().getParcelableArrayList(ARG_LIST_WORKGROUP);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The chosen layout decides the later path, because onViewCreated branches on whether a
        // tab layout exists in it.
        if (this.mIsWorkgroup) {
            return inflater.inflate(R.layout.fragment_new_post_list, container, false);
        }
        else {
            return inflater.inflate(R.layout.fragment_container_pager_wall_only, container, false);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setTitle("Mon fil");

        // The block runs 20 ms later, by which time the fragment may be detached or the activity
        // finishing. getChildFragmentManager throws on a detached fragment, hence the checks.
        ThreadsHelper.runDelayedOnUiThread(20L, TimeUnit.MILLISECONDS, () -> {
            if (!activity.isFinishing() && !activity.isDestroyed() && isAdded()) {

                if (view.findViewById(R.id.tabLayout) != null) {
                    final SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

                    final TabLayout tabLayout = view.findViewById(R.id.tabLayout);
                    final ViewPager viewPager = view.findViewById(R.id.container);
                    viewPager.setAdapter(pagerAdapter);
                    // The offscreen limit is one less than the page count (2 pages give 1, 3 give
                    // 2), so every tab stays created once the pager has been shown.
                    if (this.mIsWorkgroup) {
                        viewPager.setOffscreenPageLimit(1);
                    }
                    else {
                        viewPager.setOffscreenPageLimit(2);
                    }
                    tabLayout.setupWithViewPager(viewPager);
                }
                else {
                    // No tab layout: show wall and members side by side
                    getChildFragmentManager().beginTransaction().replace(R.id.container_workgroup_wall_fragment, PostListFragment.newInstance()).replace(R.id.container_workgroup_members_fragment, ListMembersWorkgroupFragment.newInstance(this.mIdWorkgroup)).commit();
                }
                // The helper takes a Kotlin function, so both branches must return Unit.INSTANCE.
                return Unit.INSTANCE;
            }
            else {
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_WALL);
    }

    @Override
    protected String getTitle() {
        return "Mon fil";
    }

    /**
     * Maps a tab index to its label according to the mode; a position the switch does not handle
     * yields an empty string.
     */
    private String getPageTitle(final int position, final boolean selected) {

        String title = "";
        if (this.mIsWorkgroup) {
            switch (position) {
                case 0:
                    title = "MON FIL";
                    break;
                case 1:
                    title = "MEMBRES";
                    break;
                default:
                    break;
            }
        }
        else {
            switch (position) {
                case 0:
                    title = "TOUS";
                    break;
                case 1:
                    title = "OFFICIELS";
                    break;
                case 2:
                    title = "ÉPINGLÉS";
                    break;
            }
        }

        return title;
    }

    @Override
    public void getAllViews(final View v) {

    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    /**
     * FragmentPagerAdapter calls getItem only when the child FragmentManager holds no fragment for
     * that position yet, so each page is created once and then reused. In the non-workgroup mode,
     * all three positions get a plain PostListFragment.newInstance().
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter
    {

        public SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            if (PostListFragmentContainer.this.mIsWorkgroup && position == 1) {
                return ListMembersWorkgroupFragment.newInstance(PostListFragmentContainer.this.mIdWorkgroup);
            }
            return PostListFragment.newInstance();
        }

        @Override
        public int getCount() {
            // This count must match the positions that getItem and getPageTitle handle: 2 in
            // workgroup mode, 3 otherwise.
            if (PostListFragmentContainer.this.mIsWorkgroup) {
                return 2;
            }
            else {
                return 3;
            }
        }

        @Override
        public CharSequence getPageTitle(final int position) {

            // Workgroup positions 0 and 1 are resolved here; any other position falls through to
            // the switch, and a position above 2 gets null.
            if (PostListFragmentContainer.this.mIsWorkgroup) {
                if (position == 0) {
                    final boolean showCounter = PostListFragmentContainer.this.mIsWorkgroup;
                    return PostListFragmentContainer.this.getPageTitle(position, showCounter);
                }
                if (position == 1) {
                    return PostListFragmentContainer.this.getPageTitle(position, false);
                }
            }
            switch (position) {
                case 0:
                    return PostListFragmentContainer.this.getPageTitle(position, true);
                case 1:
                    return PostListFragmentContainer.this.getPageTitle(position, false);
                case 2:
                    return PostListFragmentContainer.this.getPageTitle(position, false);
            }
            return null;
        }
    }
}
