package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities

import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.RatingUiConfig
import com.draledex.lib.ui.mediastore.rating.presentation.common.entities.UserRatingModule

/**
 * Both parts the rating dialog needs, filled in as each fetch succeeds.
 */
class RequestRatingResult {
    var userRatingModule: UserRatingModule? = null
    var ratingUiConfig: RatingUiConfig? = null
}
