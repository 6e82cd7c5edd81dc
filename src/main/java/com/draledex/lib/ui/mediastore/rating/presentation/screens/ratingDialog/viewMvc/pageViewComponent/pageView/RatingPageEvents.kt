package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.viewMvc.pageViewComponent.pageView

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents

/**
 * Common base type of every rating page's events.
 */
interface RatingPageEvents : PageEvents
