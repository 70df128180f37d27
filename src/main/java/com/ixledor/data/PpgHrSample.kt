package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * A PPG heart-rate estimate from one device at one instant, with its confidence
 * and a `synced` flag that defaults to `0`.
 */
@Entity(tableName = "hr_samples_ppg", primaryKeys = ["device_id", "ts"], indices = [Index("device_id", "ts")])
data class PpgHrSample(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val bpm: Int,
    val conf: Double,
    val synced: Int = 0,
)
