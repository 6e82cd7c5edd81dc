package com.draledex.module_presentation_base.extensions

import android.util.Log

/**
 * The tag comes from the receiver's class name, and the message is prefixed with the calling
 * method's name.
 */
fun <T : Any> T.loge(message: String): Int {
    return this.loge(message, null)
}
fun <T : Any> T.logi(message: String): Int {
    return this.logi(message, null)
}
fun <T : Any> T.logv(message: String): Int {
    return this.logv(message, null)
}
fun <T : Any> T.logw(message: String): Int {
    return this.logw(message, null)
}
fun <T : Any> T.logd(message: String): Int {
    return this.logd(message, null)
}

fun <T : Any> T.loge(message: String, tr: Throwable?): Int {
    return Log.e(this.TAG(), getMethodName()+"() - $message", tr)
}
fun <T : Any> T.logi(message: String, tr: Throwable?): Int {
    return Log.i(this.TAG(), getMethodName()+"() - $message", tr)
}
fun <T : Any> T.logv(message: String, tr: Throwable?): Int {
    return Log.v(this.TAG(), getMethodName()+"() - $message", tr)
}
fun <T : Any> T.logw(message: String, tr: Throwable?): Int {
    return Log.w(this.TAG(), getMethodName()+"() - $message", tr)
}
fun <T : Any> T.logd(message: String, tr: Throwable?): Int {
    return Log.d(this.TAG(), getMethodName()+"() - $message", tr)
}

/**
 * Null for anonymous classes, which have no simple name.
 */
fun <T : Any> T.TAG(): String? {
    val tag = this::class.simpleName
    return tag?.formatTagString()
}

/**
 * Depth of the logging call site's frame in the current stack trace when the one-argument
 * overloads are used.
 */
private const val STACK_TRACE_LEVELS_UP = 5

/**
 * Returns the name of the method that issued the log call.
 */
private fun <T : Any> T.getMethodName(): String {
    val stack = Thread.currentThread().stackTrace
    val fileClass = stack[STACK_TRACE_LEVELS_UP - 2].className
    return stack.drop(STACK_TRACE_LEVELS_UP - 2).first { it.className != fileClass }.methodName
}

/**
 * Keeps tags at 23 chars or less: longer ones are shortened
 * to their first and last 10 chars.
 */
private fun String.formatTagString(): String {
    // Android log tags are limited to 23 chars. A 30-char name becomes 10 + "..." + 10 = 23 chars.
    if (this.length <= 23)
        return this
    else {

        val tag = this.substring(0, 10) // 1st 10 chars
                .plus("...")
                .plus(this.substring(this.length - 10, this.length)) // last 10 chars

        return tag
    }
}
