/*
 * Contract for objects that build and return a value of T.
 */
package com.draledex.module_features_base

interface GenericBuilder<T> {
    fun build(): T
}
