package com.ixledor.analytics

/**
 * Time-in-zone breakdown.
 *
 * [seconds] holds the time spent in zones 1..5 (index 0 = zone 1); [belowZone1] holds the
 * time spent below zone 1. All values are in seconds.
 */
data class TimeInZone(
    val seconds: List<Double>,
    val belowZone1: Double,
) {
    /** Sum of all buckets, including [belowZone1]. */
    val total: Double get() = seconds.sum() + belowZone1

    /** Seconds spent in [zone] (1..5); any other zone yields 0.0. */
    fun secondsInZone(zone: Int): Double = if (zone in 1..5) seconds[zone - 1] else 0.0
}
