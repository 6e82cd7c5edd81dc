/*
 * Configures the first version of the monthly form pager on top of
 * BaseMonthlyFormPageViewComponent. Its page list comes once from getPagesForV1 and is what
 * getPages returns. onConfigureTabLayout hides the tabs at both ends, and
 * onInitNextButtonsStateList fills a SparseArray keyed by page id with one ButtonsState per page.
 * The component takes the five rating page event interfaces, and each rating callback passes its
 * page type and a flag to onPageChanged.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.component

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.BaseMonthlyFormPageViewComponent
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.ButtonsState
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage.MonthlyFormPageTypes.*
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccompagnementPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.AccueilPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ContenuPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.FormateurPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ToolsPageEvents
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.extensions.gone

class MonthlyFormPageViewComponentV1(
    inflater : LayoutInflater,
    parent : ViewGroup?,
    adapter : MonthlyFormViewPagerAdapter,
    monthlyFormPage: MonthlyFormPage
) : BaseMonthlyFormPageViewComponent(inflater,parent,adapter),AccueilPageEvents,
ContenuPageEvents,FormateurPageEvents,ToolsPageEvents,AccompagnementPageEvents {

    /**
     * Read once at construction, so every getPages call returns this same list instance.
     */
    private val pages = monthlyFormPage.getPagesForV1()
    override fun getPages(): List<MonthlyFormPage.MonthlyFormPageTypes> = pages

    override fun onConfigureTabLayout(tabLayout : TabLayout) {
        // getTabAt gives null for an index out of range, so with no tabs both lines do nothing,
        // and with one tab both hide the same tab.
        tabLayout.getTabAt(0)?.view?.run { gone() }
        tabLayout.getTabAt(tabLayout.tabCount - 1)?.view?.run { gone() }
    }

    override fun onInitNextButtonsStateList(
        pages: List<MonthlyFormPage.MonthlyFormPageTypes>,
        stateList : SparseArray<ButtonsState>
    ) {
        // Rating pages are seeded false and the intro and conclusion true; any other page type
        // throws, so getPagesForV1 must return only these seven types.
        pages.forEach {
            when(it){
                MPT_RATING_ACCUEIL,
                MPT_RATING_CONTENU,
                MPT_RATING_FORMATEUR,
                MPT_RATING_TOOLS,
                MPT_RATING_ACCOMPAGNEMENT
                -> stateList.put(it.getId(),ButtonsState(it.getId(),false))

                MPT_INTRO,
                MPT_CONCLUSION
                -> stateList.put(it.getId(),ButtonsState(it.getId(),true))
                else -> throw RuntimeException("${TAG()} - onInitNextButtonsStateList -> Got wrong pageType ($it)")
            }
        }
    }

    /**
     * Index 0 gives false and any positive index, for example 3, gives true, matching the false
     * seed of the rating pages.
     */
    override fun onRatingAccueilSelected(index: Int) { onPageChanged(MPT_RATING_ACCUEIL,index > 0) }
    override fun onRatingContenuSelected(index: Int)  { onPageChanged(MPT_RATING_CONTENU,index > 0)  }
    override fun onRatingFormateurSelected(index: Int)  { onPageChanged(MPT_RATING_FORMATEUR,index > 0)  }
    override fun onRatingToolsSelected(index: Int)  { onPageChanged(MPT_RATING_TOOLS,index > 0)  }
    override fun onRatingAccompagnementSelected(index: Int)  { onPageChanged(MPT_RATING_ACCOMPAGNEMENT,index > 0)  }

}
