/*
 * Holds one raw respiration reading of a device at one second, keyed by device id and ts.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A raw respiration reading at ts.
 */
@Entity(
    tableName = "respiratory_samples",
    primaryKeys = ["device_id", "ts"],
)
data class RespSample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val raw: Int,
    val synced: Int = 0,
)
