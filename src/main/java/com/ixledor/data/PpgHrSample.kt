package com.ixledor.data

import androidx.room.Entity
import androidx.room.Index

/**
 * A PPG heart-rate estimate from one device at one instant, with its confidence
 * and a `synced` flag that defaults to `0`.
 */
@Entity(tableName = "ppg_hr_samples", primaryKeys = ["deviceId", "ts"], indices = [Index("deviceId", "ts")])
data class PpgHrSample(
    val deviceId: String,
    val ts: Long,
    val bpm: Int,
    val conf: Double,
    val synced: Int = 0,
)
