/*
 * Builds a Moshi adapter for a reified class or a ParameterizedType and converts between JSON
 * (string or buffered source) and Kotlin values.
 */
@file:JvmName("MoshiHelper")

package com.draledex.module_network.extensions

import com.squareup.moshi.Moshi
import okio.BufferedSource
import java.io.IOException
import java.lang.reflect.ParameterizedType

@Throws(IOException::class)
inline fun <reified T> Moshi.fromJson(str: String): T {
    // A null result from the adapter makes !! throw a NullPointerException instead of returning
    // null.
    return adapter(T::class.java).fromJson(str)!!
}

@Throws(IOException::class)
inline fun <reified T> Moshi.fromJson(source: BufferedSource): T {
    return adapter(T::class.java).fromJson(source)!!
}

@Throws(IOException::class)
fun <T> Moshi.fromJson(type: ParameterizedType, str: String): T {
    // T is erased, so this cast is not checked here; a wrong T only fails where the result is
    // used.
    return adapter<Any>(type).fromJson(str)!! as T
}

@Throws(IOException::class)
fun <T> Moshi.fromJson(type: ParameterizedType, source: BufferedSource): T {
    return adapter<Any>(type).fromJson(source)!! as T
}

/**
 * T::class.java drops generic arguments, so lists or maps need the ParameterizedType overload.
 */
inline fun <reified T> Moshi.toJson(value: T): String {
    return adapter(T::class.java).toJson(value)
}

fun <T> Moshi.toJson(type: ParameterizedType, value: T): String {
    return adapter<Any>(type).toJson(value)
}
