/*
 * Holds precomputed summary values; only halfDelta is computed, fresh on each access.
 */
package com.ixledor.analytics

/** One metric's summary over the range. */
data class MetricRangeStat(
    val metric: ReportMetric,
    val n: Int,
    val mean: Double,
    val min: DayValue,
    val max: DayValue,
    val firstHalfMean: Double,
    val secondHalfMean: Double,
    val trend: ReportTrend,
    val latest: DayValue,
) {
    /**
     * Positive when the second half averages higher: 5.0 minus 3.0 gives 2.0.
     */
    val halfDelta: Double get() = secondHalfMean - firstHalfMean
}
