package com.ixledor.data

/**
 * Targets default to null, so an item can carry only its exercise.
 */
data class LiftProgramItemRow(
    val id: String,
    val deviceId: String,
    val programId: String,
    val ord: Int,
    val exercise: String,
    val targetSets: Int? = null,
    val targetRepsLow: Int? = null,
    val targetRepsHigh: Int? = null,
    val targetRpe: Double? = null,
    val targetWeightKg: Double? = null,
    val restSec: Int? = null,
    val note: String? = null,
)
