/*
 * Module-internal contract giving the rules check and the acceptance push, each as a Single.
 */
package com.draledex.lib.ui.internalRules.domain

import io.reactivex.Single

internal interface InternalRulesRepository {

    fun checkIfRulesAcceptedByUser(): Single<FetchData>

    fun pushUserAcceptInternalRules(): Single<PushData>
}
