/*
 * Stores one row per exercise in a lift program, with optional targets for sets, rep range, RPE,
 * weight and rest.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The index on programId then ord serves lookups of one program's items in ord order.
 */
@Entity(
    tableName = "lift_program_items",
    indices = [
        Index(value = ["device_id"], name = "idx_liftProgramItem_device"),
        Index(value = ["programId", "ord"], name = "idx_liftProgramItem_program_ord"),
    ],
)
data class LiftProgramItemRow(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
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
