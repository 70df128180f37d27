package com.ixledor.analytics

import kotlin.math.max

/** Runtime left on the strap's battery, from its recent state-of-charge readings. */
object BatteryEstimator {

    /** Charge kept back: below it the strap may stop recording. */
    const val RESERVE_PCT = 5.0
    /** A rise larger than this between readings means the strap was charged. */
    const val CHARGE_RISE_PCT = 1.0
    /** Span the current discharge needs before its own rate replaces the rated one. */
    const val MIN_FIT_SPAN_S = 3 * 3600L
    /** Nights of sleep the typical need is taken over. */
    const val SLEEP_NIGHTS = 14

    /**
     * [socPct] now, the drain in percent per hour ([fitted] when measured from the current discharge,
     * else the rated full-charge runtime's), and the hours until empty.
     */
    data class Estimate(val socPct: Double, val drainPctPerHour: Double, val fitted: Boolean, val hoursRemaining: Double)

    /**
     * Fits the drain over the readings since the last charge ([rows]: epoch second to percent, any
     * order); [capacityHours] is the rated runtime of a full charge. Null without readings.
     */
    fun estimate(rows: List<Pair<Long, Double>>, capacityHours: Double): Estimate? {
        val sorted = rows.sortedBy { it.first }
        if (sorted.isEmpty()) return null
        var start = 0
        for (i in 1 until sorted.size) if (sorted[i].second - sorted[i - 1].second > CHARGE_RISE_PCT) start = i
        val run = sorted.subList(start, sorted.size)
        val soc = run.last().second
        val rated = 100.0 / capacityHours
        val slope = if (run.last().first - run.first().first >= MIN_FIT_SPAN_S) slopePerHour(run) else null
        // A flat or rising fit says nothing about the drain; the rated one stands in.
        val fitted = slope != null && slope < 0
        val drain = if (fitted) -slope!! else rated
        return Estimate(soc, drain, fitted, max(0.0, soc / drain))
    }

    /** Hours until the charge reaches [RESERVE_PCT]. */
    fun usableRemainingHours(estimate: Estimate): Double =
        max(0.0, (estimate.socPct - RESERVE_PCT) / estimate.drainPctPerHour)

    /** Median of the newest [SLEEP_NIGHTS] nightly sleep lengths in hours; null without any. */
    fun typicalSleepHours(hours: List<Double>): Double? {
        val recent = hours.filter { it > 0 }.takeLast(SLEEP_NIGHTS)
        return if (recent.isEmpty()) null else HrvAnalyzer.median(recent)
    }

    /** Least-squares slope of percent over hours. */
    private fun slopePerHour(run: List<Pair<Long, Double>>): Double? {
        val t0 = run.first().first
        return leastSquaresSlope(run.map { (it.first - t0) / 3600.0 }, run.map { it.second })
    }
}

/** Least-squares slope of [ys] over [xs]; null when the xs don't vary. */
internal fun leastSquaresSlope(xs: List<Double>, ys: List<Double>): Double? {
    val mx = xs.average()
    val my = ys.average()
    val sxx = xs.sumOf { (it - mx) * (it - mx) }
    if (sxx == 0.0) return null
    return xs.indices.sumOf { (xs[it] - mx) * (ys[it] - my) } / sxx
}
