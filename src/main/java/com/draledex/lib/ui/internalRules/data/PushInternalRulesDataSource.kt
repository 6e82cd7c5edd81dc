package com.draledex.lib.ui.internalRules.data

import io.reactivex.Single

interface PushInternalRulesDataSource {

    /**
     * Sends the user's acceptance; PET_NONE means it was recorded.
     */
    fun pushUserAcceptInternalRules(): Single<PushErrorType>
}
