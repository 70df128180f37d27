package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A battery reading; each of charge, millivolts and charging state may be absent.
 */
@Entity(
    tableName = "battery_samples",
    primaryKeys = ["device_id", "ts"],
)
data class BatterySample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val soc: Double? = null,
    val mv: Int? = null,
    val charging: Boolean? = null,
    val synced: Int = 0,
)
