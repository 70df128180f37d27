package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A user's dismissal of one detected workout window, keyed by device and the exact
 * start/end of that window.
 */
@Entity(tableName = "dismissed_workouts", primaryKeys = ["deviceId", "startTs", "endTs"])
data class DismissedWorkout(
    @ColumnInfo(name = "deviceId", defaultValue = "") val deviceId: String,
    val startTs: Long,
    val endTs: Long
)
