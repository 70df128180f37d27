package com.ixledor.ui

/** Aggregated time-in-zone across many sessions. Values are minutes per zone. */
data class ZoneSummary(
    val minutes: List<Double>,
    val sessionsWithZones: Int,
) {
    /**
     * Empty minutes gives 0.0 rather than failing.
     */
    val totalMinutes: Double get() = minutes.sum()
}
