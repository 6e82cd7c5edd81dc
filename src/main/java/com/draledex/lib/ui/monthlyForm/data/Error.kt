/*
 * Error code with an optional message, carried by RequestedData and PushedData.
 */
package com.draledex.lib.ui.monthlyForm.data

data class Error(val code : Int, val message : String? = null)
