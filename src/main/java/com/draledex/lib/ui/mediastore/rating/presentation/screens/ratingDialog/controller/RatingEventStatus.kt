/*
 * Tells the listener whether a rating field was filled in or left empty.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog.controller

enum class RatingEventStatus {
    RES_SET,
    RES_NOT_SET
}
