package tools

/**
 * Log output of the loader framework.
 */
interface Logger {
    fun e(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun i(tag: String, msg: String)
}
