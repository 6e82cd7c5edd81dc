/*
 * Lists the three presentation-level states, typed as DataStatus for shared status handling.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.common.viewModel

import com.draledex.module_presentation_base.livedata.DataStatus

enum class RatingStatus : DataStatus {
    SUCCESS, LOADING, ERROR
}
