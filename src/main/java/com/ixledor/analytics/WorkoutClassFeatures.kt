package com.ixledor.analytics

/** Per-workout heart-rate and motion features used to classify a workout. */
data class WorkoutClassFeatures(
    val durationSec: Double,
    val meanHR: Double,
    val peakHR: Int,
    val meanHRRPct: Double?,
    val hrCV: Double,
    val stillFraction: Double,
    val walkFraction: Double,
    val runFraction: Double,
    val tickCoverage: Double,
    val motionVariance: Double,
    val motionCV: Double,
    val kcalPerMin: Double?,
)
