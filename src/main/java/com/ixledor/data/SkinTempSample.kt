package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A raw skin-temperature reading, with the optional auxiliary channels.
 */
@Entity(
    tableName = "skin_temp_samples",
    primaryKeys = ["device_id", "ts"],
)
data class SkinTempSample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val raw: Int,
    val synced: Int = 0,
    val aux1Raw: Int? = null,
    val aux2Raw: Int? = null,
)
