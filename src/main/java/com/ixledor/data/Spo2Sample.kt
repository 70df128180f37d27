package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Raw red and infrared optical readings for SpO2 at ts.
 */
@Entity(
    tableName = "spo2_samples",
    primaryKeys = ["device_id", "ts"],
)
data class Spo2Sample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val red: Int,
    val ir: Int,
    val synced: Int = 0,
)
