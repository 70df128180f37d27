package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import java.time.LocalDate
import kotlin.math.max
import kotlin.math.sqrt

/** HRV readiness: a day's nightly HRV against the personal baseline of the days before it. */
object ReadinessEngine {

    /** Days before the reference day that form the baseline. */
    const val BASELINE_DAYS = 7
    /** Fewer nights with HRV than this in the baseline window give no verdict. */
    const val MIN_BASELINE_DAYS = 4
    /** Consecutive nights below the normal band that raise the overreaching watch. */
    const val OVERREACHING_NIGHTS = 3

    /** The reference [day] and its HRV verdict; [hrv] is null without HRV that day or enough baseline. */
    data class Readiness(val day: String?, val hrv: HRVReadinessResult?)

    /** Evaluates [today] (ISO day; the newest row when null) from the daily [days]. */
    fun evaluate(days: List<DailyMetric>, today: String? = null): Readiness {
        val sorted = days.sortedBy { it.day }
        val day = today ?: sorted.lastOrNull()?.day ?: return Readiness(null, null)
        val todayHrv = sorted.lastOrNull { it.day == day }?.avgHrv?.takeIf { it > 0 }
        val windowStart = LocalDate.parse(day).minusDays(BASELINE_DAYS.toLong()).toString()
        val prior = sorted.filter { it.day < day && it.day >= windowStart }.mapNotNull { it.avgHrv?.takeIf { v -> v > 0 } }.takeLast(BASELINE_DAYS)
        if (todayHrv == null || prior.size < MIN_BASELINE_DAYS) return Readiness(day, null)
        val mean = prior.average()
        val sd = sqrt(prior.sumOf { (it - mean) * (it - mean) } / (prior.size - 1))
        // Half a standard deviation either side, never narrower than 3 % of the baseline.
        val half = max(0.5 * sd, 0.03 * mean)
        val low = mean - half
        val high = mean + half
        val tier = when {
            todayHrv > high -> ReadinessTier.PRIMED
            todayHrv < low -> ReadinessTier.SUPPRESSED
            else -> ReadinessTier.NORMAL
        }
        val recent = sorted.filter { it.day <= day }.mapNotNull { it.avgHrv?.takeIf { v -> v > 0 } }.takeLast(OVERREACHING_NIGHTS)
        val overreaching = recent.size == OVERREACHING_NIGHTS && recent.all { it < low }
        return Readiness(day, HRVReadinessResult(tier, mean, low, high, overreaching))
    }
}
