package com.draledex.module_presentation_base.components.pageViewComponent.component

/**
 * A pager of pages, each with its own view and presenter.
 */
interface PageViewComponent {

    interface Listener {
        /**
         * The user asked to leave the pages (done, close).
         */
        fun onTerminateClicked()
    }
}
