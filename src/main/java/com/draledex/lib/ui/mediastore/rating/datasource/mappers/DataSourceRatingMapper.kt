/*
 * Converts rating data between the network schemas and the domain entities: both ways for a user's
 * own rating, and one way for the global rating that comes back after a push.
 */
package com.draledex.lib.ui.mediastore.rating.datasource.mappers

import com.draledex.lib.ui.mediastore.rating.datasource.entities.GlobalRatingModuleSchema
import com.draledex.lib.ui.mediastore.rating.datasource.entities.UserRatingSchema
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating

/**
 * Maps the rating API schemas to the domain entities and back.
 */
class DataSourceRatingMapper {

    /**
     * Missing schema fields become 0, or an empty comment, so an absent level reads as not rated.
     */
    fun transformRating(schema: UserRatingSchema): DomainUserRating {
        return DomainUserRating(
            schema.promotionId ?: 0,
            schema.resourceVersionId ?: 0,
            schema.satisfaction ?: 0,
            schema.difficulty ?: 0,
            schema.duration ?: 0,
            schema.comment ?: ""
        )
    }

    /**
     * Every field is copied as it is, so unrated levels go out as 0.
     */
    fun transformRating(rating: DomainUserRating): UserRatingSchema {
        return UserRatingSchema(
            rating.promotionId,
            rating.resourceVersionId,
            rating.satisfaction,
            rating.difficulty,
            rating.duration,
            rating.comment
        )
    }

    fun transformRating(schema: GlobalRatingModuleSchema): DomainGlobalRating {
        return DomainGlobalRating(schema.mUserRating, schema.mAverageRating, schema.mRatingCount)
    }
}
