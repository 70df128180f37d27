/*
 * A Room entity that stores one lifting set per row, tied to its session by sessionId and ordered
 * within it by ord, with optional load, reps, effort, timing, rest and note.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One set of a lifting session.
 */
@Entity(
    tableName = "lift_sets",
    indices = [
        Index(value = ["device_id", "exercise"], name = "idx_liftSet_device_exercise"),
        Index(value = ["sessionId", "ord"], name = "idx_liftSet_session_ord"),
    ],
)
/**
 * An insert that omits isWarmup stores the column default 0, which reads back as false. The
 * exercise field holds the exercise as text, and the device_id and exercise index covers that
 * column.
 */
data class LiftSetEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    val sessionId: String,
    val ord: Int,
    val exercise: String,
    val primaryMuscle: String? = null,
    val secondaryMuscles: String? = null,
    val setIndex: Int,
    val weightKg: Double? = null,
    val reps: Int? = null,
    val rpe: Double? = null,
    @ColumnInfo(defaultValue = "0") val isWarmup: Boolean = false,
    val startTs: Long? = null,
    val endTs: Long? = null,
    val restSec: Int? = null,
    val note: String? = null,
)
