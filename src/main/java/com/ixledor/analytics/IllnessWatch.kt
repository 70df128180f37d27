package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Illness early warning: flags when the newest nights show at least two vital signs off their
 * personal baseline (resting HR, respiratory rate or skin temperature up, HRV down), each on every
 * one of the last [SUSTAIN_DAYS] days.
 */
object IllnessWatch {

    /** History the watch needs before it says anything. */
    const val MIN_DAYS = 14
    /** Newest days a signal must stay off its baseline on. */
    const val SUSTAIN_DAYS = 2
    /** Days before the sustain window that form the baseline. */
    const val BASELINE_DAYS = 28
    /** Values a signal needs in its baseline window. */
    const val MIN_BASELINE_VALUES = 7
    /** Signals that must be off together. */
    const val MIN_SIGNALS = 2

    private class Signal(
        val key: String,
        val value: (DailyMetric) -> Double?,
        val rises: Boolean,
        val minShift: (baseline: Double) -> Double,
    )

    private val signals = listOf(
        Signal("rhr", { it.restingHr?.toDouble() }, rises = true) { 3.0 },
        Signal("hrv", { it.avgHrv }, rises = false) { 0.15 * it },
        Signal("resp", { it.respRateBpm }, rises = true) { 1.0 },
        Signal("temp", { it.skinTempDevC ?: it.skinTempC }, rises = true) { 0.5 },
    )

    /**
     * The alert key for [days] (any order): the keys of the sustained signals joined with '+', e.g.
     * "rhr+resp"; null with too little history or fewer than [MIN_SIGNALS] signals off.
     */
    fun evaluate(days: List<DailyMetric>): String? {
        if (days.size < MIN_DAYS) return null
        val sorted = days.sortedBy { it.day }
        val recent = sorted.takeLast(SUSTAIN_DAYS)
        val history = sorted.dropLast(SUSTAIN_DAYS).takeLast(BASELINE_DAYS)
        val off = signals.filter { s ->
            val base = history.mapNotNull(s.value)
            if (base.size < MIN_BASELINE_VALUES) return@filter false
            val mean = base.average()
            val sd = sqrt(base.sumOf { (it - mean) * (it - mean) } / (base.size - 1))
            // Two standard deviations, never less than the signal's own smallest meaningful shift.
            val shift = max(2.0 * sd, s.minShift(mean))
            recent.all { d ->
                val v = s.value(d) ?: return@all false
                if (s.rises) v > mean + shift else v < mean - shift
            }
        }
        return if (off.size >= MIN_SIGNALS) off.joinToString("+") { it.key } else null
    }
}
