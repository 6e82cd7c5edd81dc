package com.draledex.lib.ui.monthlyForm.presentation.entities

enum class MonthlyFormRateLevel {
    MFL_NONE,
    MFL_VERY_UNSATISFIED,
    MFL_UNSATISFIED,
    MFL_SATISFIED,
    MFL_VERY_SATISFIED,
    MFL_EXCELLENT;

    companion object {
        /**
         * Both -1 and 0 give MFL_NONE, so an unset value reads as no rating. Values below -1 or
         * above 5 throw.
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
