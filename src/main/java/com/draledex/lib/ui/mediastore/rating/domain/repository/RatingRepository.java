package com.draledex.lib.ui.mediastore.rating.domain.repository;

import androidx.lifecycle.LiveData;

import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainGlobalRating;
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig;
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainUserRating;
import com.draledex.module_presentation_base.livedata.Data;

/**
 * Rating data: the user's last rating, the UI config, and pushing a new rating.
 * Declared in Java so that Kotlin callers can read the LiveData getters as properties.
 */
public interface RatingRepository {
    void fetchModuleRating(String promotionId, String resourceVersionId);

    LiveData<Data<DomainUserRating>> getFetchRatingLiveData();

    void fetchRatingUiConfig();

    LiveData<Data<DomainRatingUiConfig>> getFetchRatingUiConfigLiveData();

    void pushModuleRating(DomainUserRating domainUserRating);

    LiveData<Data<DomainGlobalRating>> getPushRatingLiveData();

    void persistGlobalRating(int userRating, String averageRating);
}
