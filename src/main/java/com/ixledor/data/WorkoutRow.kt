/*
 * Room entity for the "workouts" table: one stored workout per row, with its time span and source;
 * every measured value is nullable and defaults to null.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The key is device, start and sport together, so one device may store two workouts of different
 * sports starting at the same second.
 */
@Entity(tableName = "workouts", primaryKeys = ["device_id", "startTs", "sport"])
data class WorkoutRow(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val startTs: Long,
    val endTs: Long,
    val sport: String,
    val source: String,
    val durationS: Double? = null,
    val energyKcal: Double? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val strain: Double? = null,
    val distanceM: Double? = null,
    val zonesJSON: String? = null,
    val notes: String? = null,
    val routePolyline: String? = null,
    val steps: Int? = null
)
