/*
 * Builds the presenter for one monthly-form page from its numeric page type id. Every presenter it
 * returns is typed against a MutableLiveData of Data<UserMonthlyForm> as its model and
 * MonthlyFormPageEvents as its event type. The caller passes an id from MonthlyFormPageTypes, and
 * each known id gets a newly constructed presenter, so no presenter instance is shared between
 * calls. getTypeCount reports how many page types the enum defines.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage.MonthlyFormPageTypes
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.CoachingPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.CommentPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.ConclusionPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.IntroPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingAccompagnementPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingAccueilPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingContenuPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingFormateurPageViewPresenter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters.RatingToolsPageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenterFactory
import com.draledex.module_presentation_base.extensions.TAG
import com.draledex.module_presentation_base.livedata.Data

class MonthlyFormPageViewPresenterFactory : PageViewPresenterFactory<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents> {
    /**
     * Each branch yields a presenter declared against its own page-specific types, so the whole
     * when result is cast to the shared generic type. Because of type erasure this cast is not
     * checked at runtime, hence the suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createPageViewPresenter(pageTypeId: Int): PageViewPresenter<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents> {
        // The id is compared against each enum constant's id in turn. An id with no branch, such
        // as -1, falls to the else and throws a RuntimeException naming this factory and the id,
        // instead of returning null.
        return when(pageTypeId) {
            MonthlyFormPageTypes.MPT_INTRO.id                -> IntroPageViewPresenter()
            MonthlyFormPageTypes.MPT_RATING_ACCUEIL.id       -> RatingAccueilPageViewPresenter()
            MonthlyFormPageTypes.MPT_RATING_CONTENU.id       -> RatingContenuPageViewPresenter()
            MonthlyFormPageTypes.MPT_RATING_FORMATEUR.id     -> RatingFormateurPageViewPresenter()
            MonthlyFormPageTypes.MPT_RATING_TOOLS.id         -> RatingToolsPageViewPresenter()
            MonthlyFormPageTypes.MPT_RATING_ACCOMPAGNEMENT.id-> RatingAccompagnementPageViewPresenter()
            MonthlyFormPageTypes.MPT_COACHING.id             -> CoachingPageViewPresenter()
            MonthlyFormPageTypes.MPT_COMMENT.id              -> CommentPageViewPresenter()
            MonthlyFormPageTypes.MPT_CONCLUSION.id           -> ConclusionPageViewPresenter()
            else -> throw RuntimeException("${TAG(this)} - createPageViewPresenter() - Error! Unknown pageType: $pageTypeId")
        } as PageViewPresenter<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents>
    }


    /**
     * Counts the MonthlyFormPageTypes constants, so adding a constant raises this count even
     * before createPageViewPresenter has a branch for it.
     */
    override fun getTypeCount(): Int {
        return MonthlyFormPageTypes.values().size
    }
}
