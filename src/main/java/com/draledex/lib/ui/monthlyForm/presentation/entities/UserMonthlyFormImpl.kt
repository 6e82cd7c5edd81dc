/*
 * Holds one filled-in monthly form and moves it through a Parcel. The Parcel constructor reads the
 * seven parts in the same order writeToParcel writes them. The CREATOR companion lets Android
 * rebuild instances from that stream.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcel
import android.os.Parcelable

// Concrete user monthly form data.
class UserMonthlyFormImpl(override val accueilRating: AccueilRating,
                          override val contenuRating: ContenuRating,
                          override val formateurRating: FormateurRating,
                          override val toolsRating: ToolsRating,
                          override val accompagnementRating: AccompagnementRating,
                          override val coaching: Coaching,
                          override val comment: Comment): UserMonthlyForm {

  /**
   * Keep this field order identical to writeToParcel, because the parts are read by position with
   * no tags.
   */
  constructor(parcel: Parcel) : this(
    parcel.readAccueilRating(),
    parcel.readContenuRating(),
    parcel.readFormateurRating(),
    parcel.readToolsRating(),
    parcel.readAccompagnementRating(),
    parcel.readCoaching(),
    parcel.readComment()
  ) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeAccueilRating(accueilRating)
    parcel.writeContenuRating(contenuRating)
    parcel.writeFormateurRating(formateurRating)
    parcel.writeToolsRating(toolsRating)
    parcel.writeAccompagnementRating(accompagnementRating)
    parcel.writeCoaching(coaching)
    parcel.writeComment(comment)
  }

  /**
   * Returns 0, which declares that the parcelled content holds no file descriptors.
   */
  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<UserMonthlyFormImpl> {
    override fun createFromParcel(parcel: Parcel): UserMonthlyFormImpl = UserMonthlyFormImpl(parcel)

    /**
     * Gives an array of nulls of the requested size for the Parcelable framework to fill.
     */
    override fun newArray(size: Int): Array<UserMonthlyFormImpl?> = arrayOfNulls(size)
  }
}
