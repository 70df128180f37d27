package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The gravity vector at ts, with the dynamic acceleration when known.
 */
@Entity(
    tableName = "gravity_samples",
    primaryKeys = ["device_id", "ts"],
)
data class GravitySample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val x: Double,
    val y: Double,
    val z: Double,
    val synced: Int = 0,
    val dynAccel: Double? = null,
)
