package com.ixledor.widget

/** What the home-screen widgets show: the day's scores, live heart rate, battery and today's traces. */
data class WidgetSnapshot(
    val recoveryPct: Int?,
    val restPct: Int?,
    val effortPct: Int?,
    val heartRate: Int?,
    val batteryPct: Int?,
    val connected: Boolean,
    val updatedAtMs: Long,
    val heartRateStale: Boolean = false,
    val hrSeries: List<HrTrace.Point> = emptyList(),
    val stressSeries: List<StressPoint> = emptyList(),
    /** The local epoch day [stressSeries] belongs to; null leaves the stored stress trace as it is. */
    val stressDay: Long? = null,
)
