package com.ixledor.analytics

import kotlin.math.roundToInt

/** Daily water goal from sex at birth and the day's strain. */
object HydrationGoal {

    /**
     * Base need of 2,700 ml (female) or 3,700 ml (male), the mean of both otherwise, plus
     * 50 ml per strain point; rounded to 50 ml.
     */
    fun dailyGoalMl(sex: String, strain: Double?): Int {
        val base = when (sex.lowercase()) {
            "female" -> 2700.0
            "male" -> 3700.0
            else -> 3200.0
        }
        val ml = base + 50.0 * (strain ?: 0.0).coerceIn(0.0, 21.0)
        return (ml / 50.0).roundToInt() * 50
    }
}
