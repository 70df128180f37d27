/*
 * Immutable holder for one night's hypnogram metrics; it computes nothing itself.
 */
package com.ixledor.analytics

/**
 * As a data class, instances compare equal field by field and support copy with changes.
 */
data class HypnogramMetrics(
    val tibS: Double, val tstS: Double, val sptS: Double, val solS: Double,
    val remLatencyS: Double, val wasoS: Double, val efficiency: Double, val disturbances: Int,
    val deepMin: Double, val remMin: Double, val lightMin: Double,
    val deepPct: Double, val remPct: Double, val lightPct: Double
)
