/*
 * Carries a start–end window, efficiency, stage segments and nullable heart-rate figures; hrOnly
 * defaults to false.
 */
package com.ixledor.analytics

data class DetectedSleep(
    val start: Long,
    val end: Long,
    val efficiency: Double,
    val stages: List<StageSegment>,
    val restingHR: Int?,
    val avgHRV: Double?,
    val hrOnly: Boolean = false
)
