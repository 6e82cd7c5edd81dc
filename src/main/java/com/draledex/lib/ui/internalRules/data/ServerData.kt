/*
 * Holds either a Boolean result or a fetch error, and its public constructors set exactly one.
 */
package com.draledex.lib.ui.internalRules.data

data class ServerData private constructor(val data: Boolean?, val errorType: FetchErrorType?) {

    constructor(errorType: FetchErrorType) : this(null, errorType)

    constructor(data: Boolean) : this(data, null)
}
