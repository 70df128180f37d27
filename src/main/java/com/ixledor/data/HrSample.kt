package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One heart-rate reading of a device at ts (epoch seconds).
 */
@Entity(
    tableName = "hr_samples",
    primaryKeys = ["device_id", "ts"],
)
data class HrSample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val bpm: Int,
    val synced: Int = 0,
)
