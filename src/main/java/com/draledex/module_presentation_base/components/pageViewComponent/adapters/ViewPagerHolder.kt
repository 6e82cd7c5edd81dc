/*
 * Makes the root view of a page's view object the item view of a RecyclerView row; the view object
 * itself is not kept.
 */
package com.draledex.module_presentation_base.components.pageViewComponent.adapters

import androidx.recyclerview.widget.RecyclerView
import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents
import com.draledex.module_presentation_base.components.pageViewComponent.PageViewMvc

class ViewPagerHolder<T : PageViewMvc<out PageEvents>>(mvc: T) : RecyclerView.ViewHolder(mvc.rootView)
