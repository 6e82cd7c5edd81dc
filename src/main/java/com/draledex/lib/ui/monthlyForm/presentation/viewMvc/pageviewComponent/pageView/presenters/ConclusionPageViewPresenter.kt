/*
 * Presenter for the closing page of the monthly form pager: it builds the page's view, sets an
 * HTML-formatted FAQ line on it and passes the view's close and FAQ clicks on to its own
 * listeners. It registers itself as the view's listener, so view events arrive through the
 * ConclusionPageEvents methods here and fan out via getListeners. onAttached and onDetached do
 * nothing until initViewMvc has created a view, and destroy drops the view and context so that a
 * later initViewMvc starts fresh.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserConclusion
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ConclusionPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.ConclusionMonthlyFormViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

class ConclusionPageViewPresenter : BaseObservable<ConclusionPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserConclusion>>, ConclusionPageEvents>,
    ConclusionPageEvents {

    private var context: Context? = null
    private var viewMvc: ConclusionMonthlyFormViewMvc? = null

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): PageViewMvc<ConclusionPageEvents> {
        // A second initViewMvc call destroys the view already held before inflating a new one, so
        // the presenter keeps at most one view.
        if (viewMvc != null) {
            viewMvc?.destroy()
            viewMvc = null
        }
        context = layoutInflater.context
        viewMvc = ConclusionMonthlyFormViewMvc(layoutInflater, container)

        viewMvc?.apply {
            registerListener(this@ConclusionPageViewPresenter)
            // Html.fromHtml turns the markup into a Spanned carrying italic and link spans, which
            // setFAQText receives instead of a plain string.
            val faqSpanText = Html.fromHtml("<i>Vous pouvez consulter <a href=\"\">notre FAQ</a><i>")
            setFAQText(faqSpanText)
        }
        // viewMvc was assigned just above, so it is not null here; it is returned typed as the
        // generic page view the pager works with.
        return viewMvc as PageViewMvc<ConclusionPageEvents>
    }

    /**
     * Unregistering before destroying stops the torn-down view from calling back into this
     * presenter.
     */
    override fun destroy() {
        viewMvc?.let {
            it.unregisterListener(this)
            it.destroy()
        }
        viewMvc = null
        context = null
    }

    override fun bindData(data: MutableLiveData<Data<UserConclusion>>) {

    }

    /**
     * The dataObject argument is not read; attaching the page only initializes the current view,
     * if any.
     */
    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    /**
     * Each click the view reports is relayed unchanged to every listener of this presenter, which
     * sits between the view and whatever owns the page.
     */
    override fun onCloseClicked() {
        getListeners().forEach { it.onCloseClicked() }
    }

    override fun onFAQClicked() {
        getListeners().forEach { it.onFAQClicked() }
    }
}
