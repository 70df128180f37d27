package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import com.ixledor.protocol.DeviceFamily
import java.util.Locale

/**
 * Rest (0..100): sleep time against the need, efficiency, the deep + REM share and,
 * when known, night-to-night consistency. Also the sleep trace lines.
 */
object RestScorer {

    const val DEFAULT_NEED_HOURS = 8.0
    /** Deep + REM share of sleep time that scores full marks. */
    const val RESTORATIVE_TARGET = 0.45

    private fun f(v: Double) = String.format(Locale.US, "%.2f", v)

    /**
     * Weighted sub-scores: sufficiency 0.5, efficiency 0.2 (0.5 scores nothing, 0.95 full),
     * restorative share 0.2 and consistency (0..100) 0.1; without a consistency the other
     * weights carry the whole. Null without sleep time.
     */
    fun rest(asleepS: Double, efficiency: Double, deepS: Double, remS: Double, sleepNeedHours: Double?, sleepConsistency: Double?): Double? {
        if (asleepS <= 0.0) return null
        val need = (sleepNeedHours ?: DEFAULT_NEED_HOURS).takeIf { it > 0.0 } ?: DEFAULT_NEED_HOURS
        val sufficiency = (asleepS / 3600.0 / need).coerceIn(0.0, 1.0)
        val eff = ((efficiency - 0.5) / 0.45).coerceIn(0.0, 1.0)
        val restorative = ((deepS + remS) / asleepS / RESTORATIVE_TARGET).coerceIn(0.0, 1.0)
        var score = 0.5 * sufficiency + 0.2 * eff + 0.2 * restorative
        var weights = 0.9
        if (sleepConsistency != null) {
            score += 0.1 * (sleepConsistency / 100.0).coerceIn(0.0, 1.0)
            weights += 0.1
        }
        return Math.rint(score / weights * 1000.0) / 10.0
    }

    /** Rest of a stored day, from its sleep minutes; null without sleep. */
    fun restFromDaily(d: DailyMetric): Double? {
        val asleep = d.totalSleepMin ?: return null
        return rest(asleep * 60.0, d.efficiency ?: 0.0, (d.deepMin ?: 0.0) * 60.0, (d.remMin ?: 0.0) * 60.0, null, null)
    }

    fun subScoreLine(
        asleepS: Double,
        inBedS: Double,
        efficiency: Double,
        restorativeS: Double,
        needHours: Double,
        consistency: Double?,
        deepS: Double,
        fragments: Int,
        spanS: Double,
    ): String =
        "rest subscores asleep=${f(asleepS / 3600.0)}h inBed=${f(inBedS / 3600.0)}h need=${f(needHours)}h " +
            "sufficiency=${f((asleepS / 3600.0 / needHours).coerceIn(0.0, 1.0))} efficiency=${f(efficiency)} " +
            "restorative=${f(if (asleepS > 0.0) restorativeS / asleepS else 0.0)} deep=${f(deepS / 60.0)}min " +
            "consistency=${consistency?.let { f(it) } ?: "nil"} fragments=$fragments span=${f(spanS / 3600.0)}h"

    fun sleepMotionLine(day: String, gravityCount: Int, hrCount: Int, gravitySparse: Boolean, v2: Boolean, family: DeviceFamily): String =
        "sleep motion day=$day gravity=$gravityCount hr=$hrCount sparse=$gravitySparse stager=${if (v2) "v2" else "v1"} family=$family"

    /** Median of the bpm values; null when empty. */
    fun medianBpm(bpm: List<Int>): Double? =
        if (bpm.isEmpty()) null else HrvAnalyzer.median(bpm.map { it.toDouble() })

    fun sleepOnsetLine(onsetTs: Long, hrAtOnset: Double, baselineHr: Double): String =
        "sleep onset ts=$onsetTs hr=${f(hrAtOnset)} dayMedian=${f(baselineHr)} drop=${f(baselineHr - hrAtOnset)}"
}
