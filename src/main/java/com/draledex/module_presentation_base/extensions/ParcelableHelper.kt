@file:JvmName("ParcelableHelper")

package com.draledex.module_presentation_base.extensions

import android.os.Parcel
import android.os.Parcelable

/**
 * Copies obj through a Parcel, so the copy shares no mutable state with it.
 */
fun <T : Parcelable> deepClone(obj: T): T? {
    val parcel = Parcel.obtain()
    try {
        parcel.writeParcelable(obj, 0)
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        return parcel.readParcelable(obj.javaClass.classLoader)
    } finally {
        parcel.recycle()
    }
}
