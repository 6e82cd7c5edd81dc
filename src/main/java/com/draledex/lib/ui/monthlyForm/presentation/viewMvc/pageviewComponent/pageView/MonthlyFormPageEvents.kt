/*
 * Marker type the page event interfaces here extend, linking them to the base PageEvents contract.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

interface MonthlyFormPageEvents : PageEvents
