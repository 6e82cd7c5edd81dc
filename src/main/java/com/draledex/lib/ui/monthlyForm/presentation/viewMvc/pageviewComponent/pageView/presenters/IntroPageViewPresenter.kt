/*
 * Presenter for the opening page of the monthly form pager: it creates the page's view, sets an
 * HTML-formatted subtitle on it and relays start and data-protection clicks from the view to its
 * own listeners. It registers itself as the view's listener, so view events come in through the
 * IntroPageEvents methods here and go out via getListeners. onAttached and onDetached act only on
 * a view made by initViewMvc and do nothing while none exists; destroy clears the view and
 * context, after which initViewMvc can build a new one.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.presenters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData

import com.draledex.lib.ui.monthlyForm.presentation.entities.UserIntro
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.IntroPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.viewMvc.IntroMonthlyFormViewMvc
import com.draledex.module_features_base.observables.BaseObservable
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewPresenter
import com.draledex.module_presentation_base.livedata.Data

class IntroPageViewPresenter : BaseObservable<IntroPageEvents>(),
    PageViewPresenter<MutableLiveData<Data<UserIntro>>, IntroPageEvents>,
    IntroPageEvents {

    private var context: Context? = null
    private var viewMvc: IntroMonthlyFormViewMvc? = null

    override fun initViewMvc(
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): PageViewMvc<IntroPageEvents> {
        // Calling initViewMvc again first destroys the previous view, so only one view is held at
        // a time.
        if (viewMvc != null) {
            viewMvc?.destroy()
            viewMvc = null
        }
        context = layoutInflater.context
        viewMvc = IntroMonthlyFormViewMvc(layoutInflater, container)

        viewMvc?.apply {
            registerListener(this@IntroPageViewPresenter)
            // The markup yields a Spanned with a line break and a bold sentence, handed to
            // setSubtitleText instead of plain text.
            val subtitle = Html.fromHtml("Ce questionnaire vous est proposé tous les mois dans le cadre de notre démarche qualité et afin d'optimiser notre acompagnement. <br><b>Il prend moins de 30 secondes.</b>")
            setSubtitleText(subtitle)
        }
        return viewMvc as PageViewMvc<IntroPageEvents>
    }

    /**
     * The listener is removed before the view is destroyed, so the old view can no longer reach
     * this presenter.
     */
    override fun destroy() {
        viewMvc?.let {
            it.unregisterListener(this)
            it.destroy()
        }
        viewMvc = null
        context = null
    }

    override fun bindData(data: MutableLiveData<Data<UserIntro>>) {

    }

    /**
     * dataObject is ignored; attaching the page only initializes the current view.
     */
    override fun onAttached(dataObject: Any?) {
        viewMvc?.initialize()
    }

    override fun onDetached() {
        viewMvc?.release()
    }

    /**
     * Start clicks from the view are passed on unchanged to every registered listener.
     */
    override fun onStartClicked() {
        getListeners().forEach { it.onStartClicked() }
    }

    override fun onDataProtectionClicked() {
        getListeners().forEach { it.onDataProtectionClicked() }
    }
}
