package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.entities

/**
 * The resource the user is asked to rate, with its current average rate (NaN when none).
 */
data class ModuleRequestRating(
    val resourceVersionId: String,
    val promoId: String,
    val moduleRate: Double
)
