/*
 * Converts the fetched rating UI config schema into the domain config.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.mappers

import com.draledex.lib.ui.mediastore.rating.datasource.entities.RatingUiConfigSchema
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig

class DataSourceRatingUiConfigMapper {

    fun transform(schema: RatingUiConfigSchema): DomainRatingUiConfig {
        // The arguments are positional, so their order must match the DomainRatingUiConfig
        // constructor, from enabled first to maxHoursDurationInHour last.
        return DomainRatingUiConfig(
            schema.enabled,
            schema.satisfactionIconsPackIndex,
            schema.difficultyIconsPackIndex,
            schema.coloredBackground,
            schema.enableSliderDuration,
            schema.maxHoursDurationInHour
        )
    }
}
