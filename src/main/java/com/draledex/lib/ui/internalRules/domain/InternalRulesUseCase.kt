/*
 * Sits between callers and the repository: the check result passes through unchanged, while the
 * push result is reduced to a single Status.
 */
package com.draledex.lib.ui.internalRules.domain

import io.reactivex.Single

internal class InternalRulesUseCase(private val repository: InternalRulesRepository) {

    fun checkIfRulesAcceptedByUser(): Single<FetchData> {
        return repository.checkIfRulesAcceptedByUser()
    }

    fun pushUserAcceptsInternalRules(): Single<Status> {
        return repository
            .pushUserAcceptInternalRules()
            .map { mapToStatus(it) }
    }

    private fun mapToStatus(pushData: PushData): Status {
        // An already-submitted failure maps to success; any other reason, or a null reason, keeps
        // the status the push reported.
        return when(pushData.failReason){
            FailReason.IRFR_ALREADY_SUBMITTED -> Status.IRS_SUCCESS
            else -> pushData.status
        }
    }
}
