/*
 * Error detail carried by a Data; the message may be null.
 */
package com.draledex.module_presentation_base.livedata

data class Error(val message: String?)
