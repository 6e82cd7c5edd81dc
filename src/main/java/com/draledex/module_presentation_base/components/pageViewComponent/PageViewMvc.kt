package com.draledex.module_presentation_base.components.pageViewComponent

import com.draledex.module_presentation_base.viewMvc.ObservableViewMvc

/**
 * The view of one page of a page view component.
 */
interface PageViewMvc<ListenerType> : ObservableViewMvc<ListenerType>
