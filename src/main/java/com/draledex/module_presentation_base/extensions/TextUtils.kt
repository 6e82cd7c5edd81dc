/*
 * Digits with one optional leading minus; "" and "-" give false.
 */
@file:JvmName("TextUtils")

package com.draledex.module_presentation_base.extensions

fun String.isDigits() : Boolean {
    return android.text.TextUtils.isDigitsOnly(this.removePrefix("-")) && this.removePrefix("-").isNotEmpty()
}
