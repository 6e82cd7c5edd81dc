/*
 * Combines every rating, the coaching answers and the comment into one parcelable form type, and
 * supplies the Parcel read and write helpers it relies on. Each rating is flattened as its id,
 * then its level ordinal. Coaching is written as the contact id, a three-state enabled flag and a
 * reason count, followed by each reason's id, type ordinal and checked flag. The comment is
 * written as its id, then its text. Readers take ints in exactly the order the writers emit them,
 * so a change on one side must be made on the other.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.os.Parcel
import android.os.Parcelable

//
// User monthly form data, made of all the ratings,
// the coaching and the comment.
interface UserMonthlyForm: UserRatingAccueil,
                           UserRatingContenu,
                           UserRatingFormateur,
                           UserRatingTools,
                           UserRatingAccompagnement,
                           UserCoaching,
                           UserComment,
                           Parcelable

// Nullable booleans are stored as an int: -1 for null, 1 for true, 0 for false.
private fun Parcel.readBooleanExtension(): Boolean? = when (readInt()) {
    -1 -> null
    // Only 1 reads as true, -1 reads as null, and any other int reads as false.
    1 -> true
    else -> false
}

private fun Parcel.writeBooleanExtension(value: Boolean?) {
    // For example, null writes -1, true writes 1 and false writes 0.
    writeInt(if (value == null) -1 else if (value == true) 1 else 0)
}

internal fun Parcel.readAccueilRating() = AccueilRating(readInt(), readRateLevel())

internal fun Parcel.readContenuRating() = ContenuRating(readInt(), readRateLevel())

internal fun Parcel.readFormateurRating() = FormateurRating(readInt(), readRateLevel())

internal fun Parcel.readToolsRating() = ToolsRating(readInt(), readRateLevel())

internal fun Parcel.readAccompagnementRating() = AccompagnementRating(readInt(), readRateLevel())

/**
 * Decodes a level that was written as its ordinal.
 */
private fun Parcel.readRateLevel() = MonthlyFormRateLevel.getRateTypeFromInt(readInt())

/**
 * Reads the contact first and the reasons after it, in the order writeCoaching uses.
 */
internal fun Parcel.readCoaching() = Coaching(readCoachContact(), readContactReasons())

private fun Parcel.readCoachContact() = CoachContact(readInt(), readBooleanExtension())

internal fun Parcel.readComment() = Comment(readInt(), readString()!!)

/**
 * The leading int is the reason count. A count of 0 gives an empty list, and each reason then
 * takes three values.
 */
private fun Parcel.readContactReasons(): List<CoachContactReason> = readInt().let { count ->
    val list = mutableListOf<CoachContactReason>()
    for (i in 0 until count) {
        // Arguments are evaluated left to right, so the id, type and checked flag are read in the
        // order they were written.
        list.add(CoachContactReason(readInt(), readReasonType(), readBooleanExtension()!!))
    }
    return@let list
}

private fun Parcel.readReasonType() = MonthlyFormCoachContactReason.getReasonFromInt(readInt())

internal fun Parcel.writeAccueilRating(accueilRating: AccueilRating) {
    writeInt(accueilRating.id)
    writeInt(accueilRating.level.ordinal)
}

internal fun Parcel.writeContenuRating(contenuRating: ContenuRating) {
    writeInt(contenuRating.id)
    writeInt(contenuRating.level.ordinal)
}

internal fun Parcel.writeFormateurRating(formateurRating: FormateurRating) {
    writeInt(formateurRating.id)
    writeInt(formateurRating.level.ordinal)
}

internal fun Parcel.writeToolsRating(toolsRating: ToolsRating) {
    writeInt(toolsRating.id)
    writeInt(toolsRating.level.ordinal)
}

internal fun Parcel.writeAccompagnementRating(accompagnementRating: AccompagnementRating) {
    writeInt(accompagnementRating.id)
    writeInt(accompagnementRating.level.ordinal)
}

internal fun Parcel.writeCoaching(coaching: Coaching) {
    writeInt(coaching.coachContact.id)
    writeBooleanExtension(coaching.coachContact.isEnabled)
    writeInt(coaching.reasons.size)
    coaching.reasons.forEach {
        writeInt(it.id)
        writeInt(it.type.ordinal)
        writeBooleanExtension(it.isChecked)
    }
}

internal fun Parcel.writeComment(comment: Comment) {
    writeInt(comment.id)
    writeString(comment.text)
}
