/*
 * Holds one sleep summary of stage minutes, efficiency, HRV, respiration and resting heart rate,
 * each nullable.
 */
package com.ixledor.ingest

data class SleepRollup(
    val totalSleepMin: Double?,
    val deepMin: Double?,
    val lightMin: Double?,
    val remMin: Double?,
    val awakeMin: Double?,
    val efficiencyPct: Double?,
    val avgHrvMs: Double?,
    val respRateBpm: Double?,
    val restingHr: Int?,
)
