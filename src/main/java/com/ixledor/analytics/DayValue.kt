package com.ixledor.analytics

/** One metric value on one day ("YYYY-MM-DD"). */
data class DayValue(val day: String, val value: Double)
