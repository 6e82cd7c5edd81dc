/*
 * Holds one page type id and whether its next button is enabled, and is Parcelable so that a
 * SparseArray of these can be put into a Bundle.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent

import android.os.Parcel
import android.os.Parcelable

class ButtonsState(val pageTypeId: Int, var isEnabled: Boolean) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(pageTypeId)
        parcel.writeInt(if (isEnabled) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ButtonsState> {
        override fun createFromParcel(parcel: Parcel): ButtonsState {
            // Fields are read back in the order they were written, and any nonzero int reads back
            // as enabled.
            return ButtonsState(parcel.readInt(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ButtonsState?> {
            return arrayOfNulls(size)
        }
    }


}
