package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * A live heart-rate band session: its band, the time below, in and above it, and the cues given.
 */
@Entity(
    tableName = "live_sessions",
    primaryKeys = ["device_id", "startTs"],
)
data class LiveSessionRow(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val startTs: Long,
    val endTs: Long? = null,
    val chargeAtStart: Double? = null,
    val floorBpm: Double,
    val ceilingBpm: Double,
    val inBandSec: Double,
    val belowSec: Double,
    val aboveSec: Double,
    val pushCount: Int,
    val easeCount: Int,
    val hrSource: String,
)
