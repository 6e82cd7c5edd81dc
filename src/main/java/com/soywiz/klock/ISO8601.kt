package com.soywiz.klock

fun Int.first(dayOfWeek: DayOfWeek): DateTime {
	val start = DateTime(this, 1, 1)
	// Ends within seven days, returning the first such weekday in January.
	var n = 0; while (true) { val time = start + n.days; if (time.dayOfWeek == dayOfWeek) return time; n++ }
}

/**
 * The week of the Thursday of the same Monday-to-Sunday week, counted in that Thursday's year.
 * Example: Friday 1 January 2027 goes with Thursday 31 December 2026, and gives (365 - 1) / 7 = 52.
 */
val DateTime.weekOfYear0 get() = ((this + (4 - dayOfWeek.index1Monday).days).dayOfYear - 1) / 7
val DateTime.weekOfYear1 get() = weekOfYear0 + 1
val DateTimeTz.weekOfYear0 get() = local.weekOfYear0
val DateTimeTz.weekOfYear1 get() = local.weekOfYear1
