package com.ixledor.analytics

import com.ixledor.data.MetricSeriesRow

/** A sleep value marked for a [day], kept in the metric series under [key]. */
data class SleepMark(val day: String, val key: String, val value: Double) {
    /** The mark as a series row of [deviceId]. */
    fun metricPoint(deviceId: String): MetricSeriesRow = MetricSeriesRow(deviceId, day, key, value)
}
