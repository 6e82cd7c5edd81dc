/*
 * Shows the downloads screen as either two swipeable tabs or two side-by-side panes. The choice is
 * made from the inflated layout: if it contains a tab layout, a ViewPager pages between the
 * download queue and the downloaded-documents list. Otherwise both fragments are placed at once
 * into two containers through the child fragment manager. In both cases the activity title is set
 * once the view exists. Tab titles come from the outer class's private getPageTitle helper, which
 * the inner adapter calls.
 */
package com.draledex.lib.ui.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.studilib.R;

public class DownloadFragmentContainer extends Fragment {


  public DownloadFragmentContainer() {
    // Required empty public constructor
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment.
   *
   * @return A new instance of fragment DownloadFragmentContainer.
   */
  public static DownloadFragmentContainer newInstance() {
    return new DownloadFragmentContainer();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.fragment_download_manager, container, false);

    return view;
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    /*
     * Initialise tabs
     */

    if (view.findViewById(R.id.tabLayout) != null) {
      // The device is a phone, need two Tabulations
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // The presence of tabLayout in the inflated layout is the only test that picks this branch
        // over the two-pane one.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);
        // With only two pages, a limit of one keeps both page fragments alive whichever tab is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        // setupWithViewPager creates one tab per adapter page and titles each tab from the
        // adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    } else {
      // Tablet
      DownloadQueueFragment downloadQueueFragment = DownloadQueueFragment.newInstance();
      DownloadedDocumentsListFragment downloadedDocumentsListFragment = DownloadedDocumentsListFragment.newInstance();

      // The child fragment manager makes both panes owned by this fragment, and replace swaps out
      // whatever each container already holds instead of stacking a second fragment on it.
      getChildFragmentManager().beginTransaction()
          .replace(R.id.container_fragment_downloading, downloadQueueFragment)
          .replace(R.id.container_fragment_downloaded, downloadedDocumentsListFragment)
          .commit();
    }

    getActivity().setTitle("Téléchargements");
  }

  /**
   * Non-static inner class so getPageTitle can reach the outer helper; FragmentPagerAdapter calls
   * getItem only when the fragment for a page does not exist yet in the fragment manager.
   */
  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return DownloadQueueFragment.newInstance();
        case 1:
          return DownloadedDocumentsListFragment.newInstance();
        default:
          // getCount is 2, so only positions 0 and 1 are requested; any other position falls back
          // to the downloaded list.
          return DownloadedDocumentsListFragment.newInstance();
      }
    }

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return DownloadFragmentContainer.this.getPageTitle(position, true);
        case 1:
          return DownloadFragmentContainer.this.getPageTitle(position, false);
      }
      return null;
    }
  }

  /**
   * Position 0 gives the in-progress label and position 1 the downloaded label; any other position
   * yields an empty string.
   */
  private String getPageTitle(int position, boolean isDownload) {

    switch (position) {
      case 0: {
        return "EN COURS";
      }
      case 1: {
        return "TÉLÉCHARGÉS";

      }
    }
    return "";
  }


}
