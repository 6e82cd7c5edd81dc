/*
 * Pairs nullable data with an error source, defaulting to NONE and -1.
 */
package com.draledex.lib.ui.monthlyForm.domain.entities

class MFDomainData<DataType>(
    val data: DataType?,
    val errorSource: ErrorSource = ErrorSource.NONE,
    val codeError: Int = -1
)
