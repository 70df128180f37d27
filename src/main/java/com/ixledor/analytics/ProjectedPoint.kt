package com.ixledor.analytics

/**
 * One plotted point on a goal's trend chart: a day, the metric value, and the
 * marker key it belongs to.
 */
data class ProjectedPoint(
    val markerKey: String,
    val day: String,
    val value: Double,
)
