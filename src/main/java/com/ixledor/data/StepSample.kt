package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The device step counter at ts, with the activity class when the device gives one.
 */
@Entity(
    tableName = "steps",
    primaryKeys = ["device_id", "ts"],
)
data class StepSample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val counter: Int,
    val activityClass: Int? = null,
    val synced: Int = 0,
)
