@file:JvmName("LogHelper")

package com.draledex.module_presentation_base.extensions

/**
 * Forms of the Log.kt helpers that take the logging object as an argument.
 */
fun TAG(obj: Any): String? = obj.TAG()

fun loge(obj: Any, msg: String, tr: Throwable? = null): Int = obj.loge(msg, tr)

fun logv(obj: Any, msg: String): Int = obj.logv(msg, null)
