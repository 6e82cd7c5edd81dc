/*
 * Configures the second version of the monthly form pager, which handles a coaching page and a
 * comment page besides the intro, conclusion and five rating pages. Pages come once from
 * getPagesForV2; onConfigureTabLayout hides the first tab and the last two, and
 * onInitNextButtonsStateList seeds one ButtonsState per page id. Rating, coaching and comment
 * callbacks each pass a page type and a flag to onPageChanged, and two separate callbacks both
 * report on the coaching page.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.component

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormCoachContactReason
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.BaseMonthlyFormPageViewComponent
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.ButtonsState
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage.MonthlyFormPageTypes.*
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccompagnementPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccueilPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.CoachingPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.CommentPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ContenuPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.FormateurPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.IntroPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ToolsPageEvents
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.gone

class MonthlyFormPageViewComponentV2(
    inflater : LayoutInflater,
    parent : ViewGroup?,
    adapter : MonthlyFormViewPagerAdapter,
    monthlyFormPage: MonthlyFormPage
) : BaseMonthlyFormPageViewComponent(inflater,parent,adapter),AccueilPageEvents,
ContenuPageEvents,FormateurPageEvents,ToolsPageEvents,AccompagnementPageEvents, IntroPageEvents,
CoachingPageEvents, CommentPageEvents{

    /**
     * Taken once at construction; getPages returns this same list on every call.
     */
    private val pages = monthlyFormPage.getPagesForV2()
    override fun getPages(): List<MonthlyFormPage.MonthlyFormPageTypes> = pages

    override fun onConfigureTabLayout(tabLayout : TabLayout) {
        tabLayout.getTabAt(0)?.view?.run { gone() }
        // With 6 tabs, tabs 0, 4 and 5 are hidden; getTabAt gives null outside the range, so with
        // fewer than three tabs some calls hit the same tab or do nothing.
        tabLayout.getTabAt(tabLayout.tabCount - 2)?.view?.run { gone() }
        tabLayout.getTabAt(tabLayout.tabCount - 1)?.view?.run { gone() }
    }

    override fun onInitNextButtonsStateList(
        pages: List<MonthlyFormPage.MonthlyFormPageTypes>,
        stateList : SparseArray<ButtonsState>
    ) {
        // Coaching starts false beside the rating pages, while the comment page starts true with
        // intro and conclusion; any other page type throws, so getPagesForV2 must return only
        // these nine types.
        pages.forEach {
            when(it){
                MPT_RATING_ACCUEIL,
                MPT_RATING_CONTENU,
                MPT_RATING_FORMATEUR,
                MPT_RATING_TOOLS,
                MPT_RATING_ACCOMPAGNEMENT,
                MPT_COACHING
                -> stateList.put(it.getId(),ButtonsState(it.getId(),false))


                MPT_INTRO,
                MPT_COMMENT,
                MPT_CONCLUSION
                -> stateList.put(it.getId(),ButtonsState(it.getId(),true))
                else -> throw RuntimeException("${TAG()} - onInitNextButtonsStateList -> Got wrong pageType ($it)")
            }
        }
    }

    override fun onRatingAccueilSelected(index: Int) { onPageChanged(MPT_RATING_ACCUEIL,index > 0) }
    override fun onRatingContenuSelected(index: Int)  { onPageChanged(MPT_RATING_CONTENU,index > 0)  }
    override fun onRatingFormateurSelected(index: Int)  { onPageChanged(MPT_RATING_FORMATEUR,index > 0)  }
    override fun onRatingToolsSelected(index: Int)  { onPageChanged(MPT_RATING_TOOLS,index > 0)  }
    override fun onRatingAccompagnementSelected(index: Int)  { onPageChanged(MPT_RATING_ACCOMPAGNEMENT,index > 0)  }

    /**
     * Only an explicit false yields true: true gives false and null gives false. This and
     * onCoachReasonsChanged both report on MPT_COACHING, each from its own input alone.
     */
    override fun onContactCoachEnabled(enabled: Boolean?) { onPageChanged(MPT_COACHING,enabled == false) }
    /**
     * A list holding one reason gives true, an empty list false.
     */
    override fun onCoachReasonsChanged(list: List<MonthlyFormCoachContactReason>) { onPageChanged(MPT_COACHING, list.isNotEmpty()) }
    /**
     * Every change reports true, whatever the text, matching the true seed of the comment page.
     */
    override fun onCommentChanged(text: String) { onPageChanged(MPT_COMMENT,true) }
}
