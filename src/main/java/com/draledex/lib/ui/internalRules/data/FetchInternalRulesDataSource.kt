package com.draledex.lib.ui.internalRules.data

import io.reactivex.Single

interface FetchInternalRulesDataSource {

    /**
     * Emits whether the user must still accept the rules, or the error kind.
     */
    fun checkIfRulesAcceptedByUser(): Single<ServerData>
}
