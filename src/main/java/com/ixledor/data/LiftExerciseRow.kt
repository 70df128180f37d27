/*
 * A Room entity that lists a device's named lifting exercises, each with a string id, optional
 * muscle groups and an optional last-use time.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A named lifting exercise of a device.
 */
@Entity(
    tableName = "lift_exercises",
    indices = [
        Index(value = ["device_id", "name"], name = "idx_liftExercise_natural", unique = true),
    ],
)
/**
 * The unique index on device_id and name allows each exercise name only once per device, separate
 * from the id key.
 */
data class LiftExerciseRow(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    val name: String,
    val primaryMuscle: String? = null,
    val secondaryMuscles: String? = null,
    val createdAt: Long,
    val lastUsedTs: Long? = null,
)
