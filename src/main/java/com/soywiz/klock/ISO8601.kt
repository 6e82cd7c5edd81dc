package com.soywiz.klock

fun Int.first(dayOfWeek: DayOfWeek): DateTime {
	val start = DateTime(this, 1, 1)
	// Ends within seven days, returning the first such weekday in January.
	var n = 0; while (true) { val time = start + n.days; if (time.dayOfWeek == dayOfWeek) return time; n++ }
}

/**
 * Example: with the first Thursday on the 7th, 1 January gives (1 - 4) / 7 = 0.
 */
val DateTime.weekOfYear0 get() = (dayOfYear - (year.first(DayOfWeek.Thursday).dayOfMonth - 3)) / 7
val DateTime.weekOfYear1 get() = weekOfYear0 + 1
val DateTimeTz.weekOfYear0 get() = local.weekOfYear0
val DateTimeTz.weekOfYear1 get() = local.weekOfYear1
