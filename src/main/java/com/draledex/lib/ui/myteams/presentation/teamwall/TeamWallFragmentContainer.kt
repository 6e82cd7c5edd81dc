/*
 * Shows one team's wall and its member list, either as two tabs in a ViewPager or as two fixed
 * child fragments, depending on whether the inflated layout contains a tabLayout view. The team
 * comes in through the arguments Bundle as a Serializable and is passed unchanged to each child
 * fragment. Setup runs 20 ms after onViewCreated on the UI thread, and it also registers this
 * fragment as the activity's back-press listener. onResume registers it again, and onPause and
 * onDestroy unregister it. A back press swaps the activity's main container for the team selection
 * screen.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.ui.mainActivity.MainActivity
import com.draledex.lib.ui.myteams.presentation.model.Team
import com.draledex.lib.ui.myteams.presentation.teamselect.TeamSelectFragment
import com.draledex.module_presentation_base.controllers.BackPressedListener
import com.draledex.module_presentation_base.extensions.runDelayedOnUiThread
import com.studilib.R
import java.io.Serializable
import java.util.concurrent.TimeUnit

class TeamWallFragmentContainer : MyAbstractFragment(), BackPressedListener {

    //TODO gestion du idWorkGroup
    private val mIdWorkgroup = "1"

    /**
     * Set in onCreate from the arguments. It stays null when the fragment is built with the
     * no-argument newInstance(), and that null is passed on to the child fragments as it is.
     */
    private var team: Team? = null

    companion object {
        const val ARG_TEAM_ID = "arg_team_id"

        fun newInstance(): TeamWallFragmentContainer {
            return TeamWallFragmentContainer()
        }

        /**
         * The Team is cast to Serializable so it fits in the Bundle, so a non-null Team that is
         * not Serializable throws ClassCastException here.
         */
        fun newInstance(team: Team?): TeamWallFragmentContainer {
            val fragment = TeamWallFragmentContainer()
            val args = Bundle()
            args.putSerializable(ARG_TEAM_ID, team as Serializable?)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            team = requireArguments().getSerializable(ARG_TEAM_ID) as Team?
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team_post_list, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // If the fragment is already detached, no title, tabs or child fragments are set up.
        val activity = activity ?: return
        activity.title = title
        runDelayedOnUiThread(20, TimeUnit.MILLISECONDS) {
            // Si l'on match 1 => on affiche deux tab (1 mur + 1 membres)
            // During the delay the activity may be finishing or this fragment may have been
            // removed; childFragmentManager must not be touched then.
            if (activity.isFinishing || activity.isDestroyed || !isAdded) {
                return@runDelayedOnUiThread
            }
            (getActivity() as MyAbstractActivity?)!!
                    .registerBackPressedListener(this@TeamWallFragmentContainer)
            // Finding this view decides the mode: tabs and a pager when it is present, two
            // separate containers otherwise.
            val tabLayout = rootView.findViewById<View>(R.id.tabLayout)
            if (tabLayout != null) {
                val sectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
                val viewPager = rootView.findViewById<ViewPager>(R.id.container)
                viewPager.adapter = sectionsPagerAdapter
                // A limit of 1 keeps one page on each side alive, so with only two pages both
                // fragments stay created.
                viewPager.offscreenPageLimit = 1
                val tabs = tabLayout as TabLayout
                tabs.setupWithViewPager(viewPager)
                // These indices match SectionsPagerAdapter: 0 is the wall and 1 is the members
                // list.
                val termsTab = tabs.getTabAt(0)
                if (termsTab != null) {
                    termsTab.setIcon(R.drawable.ic_feed)
                }
                val tweetTab = tabs.getTabAt(1)
                if (tweetTab != null) {
                    tweetTab.setIcon(R.drawable.ic_users)
                }
                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // The tab bar is transparent only over the wall tab. Any other selection,
                        // including a null tab, gives it a white background.
                        if (tab != null && tab.position == 0) {
                            tabs.background = resources.getDrawable(R.color.transparent)
                        } else {
                            tabs.background = resources.getDrawable(R.color.white)
                        }
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {}
                    override fun onTabReselected(tab: TabLayout.Tab?) {}
                })
                activity.title = title
            } else {
                // Sinon on affiche le mur et les membres dans leurs conteneurs respectifs
                val fragmentManager = childFragmentManager
                val fragmentTransaction =
                        fragmentManager.beginTransaction()
                fragmentTransaction.replace(
                        R.id.container_workgroup_wall_fragment,
                        TeamWallFragment.newInstance(team)
                )
                fragmentTransaction.replace(
                        R.id.container_workgroup_members_fragment,
                        MembersTeamFragment.newInstance(team)
                )
                // commit schedules the transaction, so the two children are attached after this
                // block returns, not right away.
                fragmentTransaction.commit()
                activity.title = title
            }
        }
    }

    override fun getAllViews(v: View) {}

    override fun getPageNameForAnalytics() = resources.getString(R.string.GA_SCREEN_WALL)

    override fun getTitle(): String? {
        return "Teams"
    }

    override fun onResume() {
        super.onResume()
        (activity as MyAbstractActivity?)!!.registerBackPressedListener(this)
    }

    override fun onPause() {
        super.onPause()
        (activity as MyAbstractActivity?)!!.unregisterBackPressedListener(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        (activity as MyAbstractActivity?)!!.unregisterBackPressedListener(this)
    }

    /**
     * Returns true once the replacement by TeamSelectFragment is scheduled, and false when the
     * fragment has no activity. commitAllowingStateLoss lets this run even after the activity
     * state is saved, but the change can be lost if that state is restored later.
     */
    override fun onBackPressed(): Boolean {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val fragmentGroupsSelect = TeamSelectFragment.newInstance(
                    MainActivity.CONTAINER_ID
            )
            val fragmentTransaction =
                    fragmentActivity.supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(MainActivity.CONTAINER_ID, fragmentGroupsSelect)
            fragmentTransaction.commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun isConnected() {}
    override fun notConnected() {}

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter (fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

        /**
         * Position 1 gives the members list, and every other position, including 0, gives the
         * wall. A new instance is made each time the pager asks for a page.
         */
        override fun getItem(position: Int): Fragment {
            @Suppress("LiftReturnOrAssignment")
            return if (1 == position) MembersTeamFragment.newInstance(team) else TeamWallFragment.newInstance(team)
        }

        /**
         * Uses the outer getPageTitle, so 0 becomes "Mon Fil" and 1 becomes "Team". Positions
         * outside 0 and 1 give null here instead of the outer "".
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> getPageTitle(position, true)
                1 -> getPageTitle(position, false)
                else -> null
            }
        }

        /**
         * Always two pages, and the tab icons set in onViewCreated expect exactly that.
         */
        override fun getCount(): Int {
            return 2
        }
    }

    private fun getPageTitle(position: Int, write: Boolean): String? {
        return when (position) {
            0 -> "Mon Fil"
            1 -> "Team"
            else -> ""
        }
    }
}
