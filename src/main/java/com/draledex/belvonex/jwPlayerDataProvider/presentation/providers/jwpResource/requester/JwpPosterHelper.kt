package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource

/**
 * The widest poster of the resource, "" when it has none.
 */
internal fun JwpResource.largestPosterUrl(): String = imagePosters.maxByOrNull { it.width }?.url ?: ""
