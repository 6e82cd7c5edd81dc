/*
 * Carries only an error source and code, with no data payload.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

class MFDomainErrorData(
    val errorSource: ErrorSource,
    val codeError: Int,
)
