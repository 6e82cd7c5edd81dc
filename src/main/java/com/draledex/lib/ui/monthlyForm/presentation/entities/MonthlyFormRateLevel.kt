/*
 * Defines the satisfaction scale for ratings, decodes it from ints and maps each level to a French
 * display label.
 */
package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.content.Context

enum class MonthlyFormRateLevel {
    MFL_NONE,
    MFL_VERY_UNSATISFIED,
    MFL_UNSATISFIED,
    MFL_SATISFIED,
    MFL_VERY_SATISFIED,
    MFL_EXCELLENT;

    companion object {
        /**
         * Parcels store the ordinal, and branches 1..5 match the ordinals in declared order, so
         * EXCELLENT is written as 5 and read back as EXCELLENT. Both -1 and 0 give MFL_NONE, and
         * any other value throws.
         */
        fun getRateTypeFromInt(rateTypeInt: Int): MonthlyFormRateLevel =
            when(rateTypeInt) {
                -1,0 -> MFL_NONE
                1 -> MFL_VERY_UNSATISFIED
                2 -> MFL_UNSATISFIED
                3 -> MFL_SATISFIED
                4 -> MFL_VERY_SATISFIED
                5 -> MFL_EXCELLENT
                else -> throw RuntimeException("**** Error - MonthlyFormHelper.getRateTypeFromInt() : Unknown MonthlyFormRateLevel = $rateTypeInt")
            }
    }
}

/**
 * Return value string for a monthly form level
 */
fun MonthlyFormRateLevel.levelToString(context: Context): String {
  // The label comes from the level alone, and the context is not read.
  return when (this) {
    MonthlyFormRateLevel.MFL_NONE -> {
      ""
    }
    MonthlyFormRateLevel.MFL_VERY_UNSATISFIED -> {
      "Pas du tout satisfait"
    }
    MonthlyFormRateLevel.MFL_UNSATISFIED -> {
      "Pas satisfait"
    }
    MonthlyFormRateLevel.MFL_SATISFIED -> {
      "Moyennement satisfait"
    }
    MonthlyFormRateLevel.MFL_VERY_SATISFIED -> {
      "Satisfait"
    }
    MonthlyFormRateLevel.MFL_EXCELLENT -> {
      "Très satisfait"
    }
  }
}
