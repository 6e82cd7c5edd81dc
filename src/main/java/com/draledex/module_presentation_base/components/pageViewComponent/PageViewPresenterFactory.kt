package com.draledex.module_presentation_base.components.pageViewComponent

interface PageViewPresenterFactory<DataType, ListenerType : PageEvents> {

    fun createPageViewPresenter(pageTypeId: Int): PageViewPresenter<DataType, ListenerType>

    /**
     * Number of page types the factory can create.
     */
    fun getTypeCount(): Int
}
