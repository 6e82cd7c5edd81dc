/*
 * Presenter for the coaching page of the monthly form. It fills a view with a fixed list of
 * contact reasons, shows the bound UserCoaching state, and relays the user's changes both into
 * that data and to its own listeners. It registers itself as the view's listener and also
 * implements CoachingPageEvents, so each view event passes through onContactCoachEnabled or
 * onCoachReasonsChanged. Those methods update the data in place and then forward the same event.
 * The coach-contact flag has three states: null means no answer, false means no contact, and true
 * enables the reasons.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.CoachContactReason
import com.draledex.lib.ui.monthlyForm.presentation.entities.MonthlyFormCoachContactReason
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserCoaching
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.CoachingPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.CoachingMonthlyFormViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

class CoachingPageViewPresenter : BaseObservable<CoachingPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserCoaching>>, CoachingPageEvents>, CoachingPageEvents {

    private var context: Context? = null
    private var viewMvc: CoachingMonthlyFormViewMvc? = null
    private var mLiveData: MutableLiveData<Data<UserCoaching>>? = null

    override fun initViewMvc(layoutInflater: LayoutInflater, container: ViewGroup): PageViewMvc<CoachingPageEvents> {
        if (viewMvc != null) {
            viewMvc?.destroy()
            viewMvc = null
        }

        context = layoutInflater.context

        val mvc = CoachingMonthlyFormViewMvc(layoutInflater, container)
        mvc.registerListener(this)
        mvc.setCoachingTitle("Avez-vous besoin d'un contact avec un coach pédagogique ?")
        mvc.setReasonsTitle("Vous souhaitez être recontactés pour la/les raison(s) suivante(s) :")

        // Each reason type is added once with its label, in this order. bindData later checks or
        // unchecks these entries by type.
        mvc.addReason(MonthlyFormCoachContactReason.MFC_ACCES_PLATEFORME, "Accès et utilisation plateforme")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_SUPPORT_DE_COURS, "Support de cours")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_SUIVI_EXP_FOURNITURE, "Suivi expéditions fournitures")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_PLANNING_FORMATION, "Planning et parcours de formation")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_NOTES_ET_EVALUATIONS, "Notes et évaluations")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_PASSAGE_EXAMENS, "Passage des examens")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_SUIVI_ADMINISTRATIF, "Suivi administratif")
        mvc.addReason(MonthlyFormCoachContactReason.MFC_BILAN_PEDAGOGIQUE, "Bilan pédagogique individuel")

        viewMvc = mvc
        // The cast is unchecked, so the generic event type is not verified at runtime.
        @Suppress("UNCHECKED_CAST")
        return viewMvc!! as PageViewMvc<CoachingPageEvents>
    }

    override fun bindData(data: MutableLiveData<Data<UserCoaching>>) {
        mLiveData = data
        val enabled = data.value?.data?.coaching?.coachContact?.isEnabled
        // bindData iterates a copy of the reasons, so it works on a snapshot rather than on the
        // list the data holds.
        val reasons = cloneCopy(data.value?.data?.coaching?.reasons)

        // A null or false flag clears every reason. Only a true flag restores each stored state,
        // e.g. reason A checked and reason B unchecked lead to checkReason(A, true) and
        // checkReason(B, false).
        if (enabled == null) {
            viewMvc!!.uncheckAllReasons()
            viewMvc!!.checkCoaching(null)
        }
        else if (!enabled) {
            viewMvc!!.uncheckAllReasons()
            viewMvc!!.checkCoaching(false)
        }
        else {
            viewMvc!!.checkCoaching(true)
            for (reason in reasons) {
                viewMvc!!.checkReason(reason.type, reason.isChecked)
            }
        }
    }

    override fun destroy() {
        viewMvc?.unregisterListener(this)
        viewMvc?.destroy()
        viewMvc = null
        context = null
    }

    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    override fun onContactCoachEnabled(enabled: Boolean?) {
        mLiveData?.value?.data?.coaching?.coachContact?.isEnabled = enabled

        // This step clears the view only. The reasons stored in the data change only through
        // onCoachReasonsChanged.
        if (enabled == false || enabled == null) {
            viewMvc!!.uncheckAllReasons()
        }

        for (listener in listeners) {
            listener.onContactCoachEnabled(enabled)
        }
    }

    override fun onCoachReasonsChanged(list: List<MonthlyFormCoachContactReason>) {
        // The incoming list holds the checked types. Each stored reason becomes checked exactly
        // when its type is in that list, so any type missing from the list ends up unchecked.
        mLiveData?.value?.data?.coaching?.reasons?.let { reasons ->
            for (reason in reasons) {
                reason.isChecked = list.contains(reason.type)
            }
        }

        for (listener in listeners) {
            listener.onCoachReasonsChanged(list)
        }
    }

    private fun cloneCopy(reasons: List<CoachContactReason>?) : ArrayList<CoachContactReason> {
        val list = ArrayList<CoachContactReason>()

        reasons?.let {
            for (reason in it) {
                // New CoachContactReason objects are built from id, type and isChecked, so the
                // copy's entries are distinct objects from the originals.
                list.add(CoachContactReason(reason.id, reason.type, reason.isChecked))
            }
        }

        return list
    }

}
