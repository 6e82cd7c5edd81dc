/*
 * Lists the three domain load states, usable wherever a DataStatus is expected.
 */
package com.draledex.lib.ui.mediastore.rating.domain.entities

import com.draledex.module_presentation_base.livedata.DataStatus

enum class DomainRatingStatus : DataStatus {
    SUCCESSFUL,
    ERROR,
    LOADING
}
