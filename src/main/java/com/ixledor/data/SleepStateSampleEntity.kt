package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The band's own sleep state at ts, with the raw byte it came from.
 */
@Entity(
    tableName = "sleep_states",
    primaryKeys = ["device_id", "ts"],
)
data class SleepStateSampleEntity(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val state: Int,
    val rawByte: Int? = null,
)
