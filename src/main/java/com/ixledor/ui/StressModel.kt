package com.ixledor.ui

import com.ixledor.data.DailyMetric

/** The stored daily stress levels (0..3) of the days shown, oldest first; [score] is the latest. */
class StressModel private constructor(private val levels: List<Pair<String, Double>>) {
    val score: Double get() = levels.last().second

    companion object {
        /** The model of the [days] that have a stored level, or null when none has. */
        fun build(days: List<DailyMetric>, stored: Map<String, Double>): StressModel? =
            days.mapNotNull { d -> stored[d.day]?.let { d.day to it } }
                .sortedBy { it.first }
                .takeIf { it.isNotEmpty() }
                ?.let(::StressModel)
    }
}
