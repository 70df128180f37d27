package com.ixledor.oura

/**
 * One sleep-period slice of vital samples read from an Oura ring.
 */
data class OuraSleepPeriodInfo(
    val ringTimestamp: Long,
    val averageHrBpm: Double,
    val hrTrend: Double,
    val mzci: Double,
    val dzci: Double,
    val breathsPerMin: Double,
    val breathVariability: Double,
    val motionCount: Int,
    val sleepState: Int,
    val cv: Double,
)
