/*
 * Lists the reasons a user may give for contacting a coach, with an int lookup used when reading
 * them back from a Parcel.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

enum class MonthlyFormCoachContactReason {
    MFC_ACCES_PLATEFORME,
    MFC_SUPPORT_DE_COURS,
    MFC_SUIVI_EXP_FOURNITURE,
    MFC_PLANNING_FORMATION,
    MFC_NOTES_ET_EVALUATIONS,
    MFC_PASSAGE_EXAMENS,
    MFC_SUIVI_ADMINISTRATIF,
    MFC_BILAN_PEDAGOGIQUE;

    companion object {
        /**
         * Maps 0..7 to the constants in declaration order, so it reverses the ordinal that
         * writeCoaching stores. Reordering the constants changes what stored values mean, and any
         * other int throws.
         */
        fun getReasonFromInt(idx: Int): MonthlyFormCoachContactReason = when (idx) {
            0 -> MFC_ACCES_PLATEFORME
            1 -> MFC_SUPPORT_DE_COURS
            2 -> MFC_SUIVI_EXP_FOURNITURE
            3 -> MFC_PLANNING_FORMATION
            4 -> MFC_NOTES_ET_EVALUATIONS
            5 -> MFC_PASSAGE_EXAMENS
            6 -> MFC_SUIVI_ADMINISTRATIF
            7 -> MFC_BILAN_PEDAGOGIQUE
            else -> throw RuntimeException("**** Error - MonthlyFormCoachContactReason.getReasonFromInt() : Unknown MonthlyFormCoachContactReason = $idx")
        }
    }
}
