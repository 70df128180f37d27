package com.ixledor.analytics

/**
 * An arbitrary-range report: per-metric [MetricRangeStat]s over [start]..[end] plus a
 * headline list. [totalDays] is the number of days in the range.
 */
data class RangeReport(
    val start: String,
    val end: String,
    val totalDays: Int,
    val metrics: List<MetricRangeStat>,
    val headlines: List<String>,
) {
    /**
     * The first match wins if a metric repeats; an absent metric gives null.
     */
    fun stat(metric: ReportMetric): MetricRangeStat? = metrics.firstOrNull { it.metric == metric }
    /**
     * Headlines are not considered.
     */
    val isEmpty: Boolean get() = metrics.isEmpty()
}
