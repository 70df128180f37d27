package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Imported step count of the hour starting at ts.
 */
@Entity(
    tableName = "apple_step_hours",
    primaryKeys = ["device_id", "ts"],
)
data class AppleStepHour(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val steps: Int,
)
