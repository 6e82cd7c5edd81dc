package com.draledex.lib.ui.internalRules.data

/**
 * Marks the error kinds a data source reports.
 */
interface ErrorType
