package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

import com.draledex.lib.ui.mediastore.rating.presentation.common.controller.RatingController
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule

/**
 * Events of the rating request sheet: the user accepted and the data is there, or declined.
 */
interface RequestControllerRatingEvents : RatingController.Listener {
    fun onRatingDataFetched(ratingData: UserRatingModule, ratingUiConfig: RatingUiConfig)
    fun onIgnoreRequested()
}
