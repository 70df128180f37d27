package com.ixledor.analytics

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max

/**
 * Recovery (Charge, 0..100) from the night's HRV against its baseline, nudged by resting
 * HR, respiratory rate and skin temperature against theirs, and by the Rest fraction.
 */
object RecoveryScorer {

    /**
     * HRV above baseline raises the score; resting HR above baseline, respiration above
     * baseline and skin temperature away from baseline by more than 0.5 °C lower it. A
     * baseline that is missing or not yet usable leaves its term out (HRV's counts anyway).
     * [restFraction] (0..1) shifts the result around a typical 0.75.
     */
    fun recovery(
        avgHRV: Double,
        restingHR: Int,
        respRate: Double?,
        hrvBaseline: BaselineState,
        rhrBaseline: BaselineState?,
        respBaseline: BaselineState?,
        restFraction: Double?,
        skinTempDevC: Double?,
    ): Double {
        var weighted = 0.6 * Baselines.deviation(avgHRV, hrvBaseline).z.coerceIn(-3.0, 3.0)
        var weights = 0.6
        if (rhrBaseline != null && rhrBaseline.usable) {
            weighted -= 0.25 * Baselines.deviation(restingHR.toDouble(), rhrBaseline).z.coerceIn(-3.0, 3.0)
            weights += 0.25
        }
        if (respRate != null && respBaseline != null && respBaseline.usable) {
            weighted -= 0.15 * max(0.0, Baselines.deviation(respRate, respBaseline).z).coerceAtMost(3.0)
            weights += 0.15
        }
        var c = weighted / weights
        if (skinTempDevC != null) c -= max(0.0, abs(skinTempDevC) - 0.5)
        if (restFraction != null) c += 1.5 * (restFraction.coerceIn(0.0, 1.0) - 0.75)
        val score = 100.0 / (1.0 + exp(-(0.4 + 1.2 * c)))
        return Math.rint(score.coerceIn(0.0, 100.0) * 10.0) / 10.0
    }
}
