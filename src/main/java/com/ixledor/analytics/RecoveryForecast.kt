package com.ixledor.analytics

import kotlin.math.max
import kotlin.math.min

/**
 * Expected Charge with an uncertainty band for the planned sleep.
 * [low] and [high] clamp the band to the 0..100 range.
 */
data class RecoveryForecast(
    val charge: Double,
    val band: Double,
    val baseline: Double,
    val plannedSleepHours: Double,
    val needHours: Double,
    val nights: Int,
    val confidence: ScoreConfidence
) {
    val low: Double get() = max(0.0, charge - band)
    /**
     * Charge 95 with band 10 gives high 100, not 105; low stays 85.
     */
    val high: Double get() = min(100.0, charge + band)
}
