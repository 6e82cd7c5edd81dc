/*
 * Keeps one presenter per page type id, made by the factory when that page's view is built, and
 * routes bind, attach, detach and removal calls for the id to it. Calls for an id without a
 * presenter do nothing. The listener from setListener is stored and registered both on existing
 * presenters and on each one created afterwards.
 */
package com.draledex.module_presentation_base.components.pageViewComponent

import android.view.LayoutInflater
import android.view.ViewGroup

class PageViewManagerImpl<DataType, ListenerType : PageEvents>(
    private val mPageViewPresenterFactory: PageViewPresenterFactory<DataType, ListenerType>
): PageViewManager<DataType, ListenerType> {

    private val mPagePresenters = HashMap<Int, PageViewPresenter<DataType, ListenerType>>(0)
    private var mListener: ListenerType? = null

    override fun initPageView(
        pageTypeId: Int,
        layoutInflater: LayoutInflater,
        container: ViewGroup
    ): PageViewMvc<out PageEvents> {
        val presenter: PageViewPresenter<DataType, ListenerType> = mPageViewPresenterFactory.createPageViewPresenter(pageTypeId)
        mListener?.let { it ->
            presenter.registerListener(it)
        }
        mPagePresenters[pageTypeId] = presenter
        return presenter.initViewMvc(layoutInflater, container)
    }

    override fun bindData(data: DataType, pageTypeId: Int) {
        val presenter: PageViewPresenter<DataType, ListenerType>? = mPagePresenters[pageTypeId]
        presenter?.bindData(data)
    }

    override fun getCount(): Int {
        // Presenters are keyed by type id, so this counts distinct page types that have a
        // presenter, not adapter positions.
        return mPagePresenters.size
    }

    override fun onPageAttachedToWindow(pageTypeId: Int, dataObject: Any?) {
        mPagePresenters[pageTypeId]?.onAttached(dataObject)
    }

    override fun onPageDetachedFromWindow(pageTypeId: Int) {
        mPagePresenters[pageTypeId]?.onDetached()
    }

    override fun onRemovedPage(pageTypeId: Int) {
        // Detaches, destroys, then drops the entry, so later bind, attach or detach calls for this
        // id do nothing.
        mPagePresenters[pageTypeId]?.onDetached()
        mPagePresenters[pageTypeId]?.destroy()
        mPagePresenters.remove(pageTypeId)
    }

    override fun onDestroy() {
        for (presenter in mPagePresenters.values) {
            presenter.clearListeners()
            presenter.destroy()
        }
        mPagePresenters.clear();
    }

    override fun setListener(listener: ListenerType?) {
        mListener = listener
        for (presenter in mPagePresenters.values) {
            // Clearing first makes the new listener replace any earlier one, and null leaves every
            // presenter without a listener.
            presenter.clearListeners()
            listener?.let { presenter.registerListener(it) }
        }
    }

    companion object {
        private const val TAG = "PageViewManager"
    }
}
