@file:JvmName("MonthlyFormRateLevelKt")

package com.draledex.lib.ui.monthlyForm.presentation.entities

import android.content.Context

/**
 * Return value string for a monthly form level
 */
fun MonthlyFormRateLevel.levelToString(context: Context): String {
  // MFL_NONE gives an empty label. The other five levels map to fixed French labels, from least to
  // most satisfied.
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
