/*
 * A Room entity that stores one device's sleep, recovery, strain and vitals for one day; the
 * connection service's notification ticks read lists of these rows through the repository's merged
 * day flow for the active device.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The day's sleep, recovery, strain and vitals for one device; day is yyyy-MM-dd.
 */
@Entity(
    tableName = "daily_metrics",
    primaryKeys = ["device_id", "day"],
)
/**
 * The composite key of device_id and day allows one row per device and day. Every metric defaults
 * to null, so a row can carry any subset of the values.
 */
data class DailyMetric(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val day: String,
    val totalSleepMin: Double? = null,
    val efficiency: Double? = null,
    val deepMin: Double? = null,
    val remMin: Double? = null,
    val lightMin: Double? = null,
    val disturbances: Int? = null,
    val restingHr: Int? = null,
    val avgHrv: Double? = null,
    val recovery: Double? = null,
    val strain: Double? = null,
    val exerciseCount: Int? = null,
    val spo2Pct: Double? = null,
    val skinTempDevC: Double? = null,
    val respRateBpm: Double? = null,
    val steps: Int? = null,
    val activeKcalEst: Double? = null,
    val spo2Red: Int? = null,
    val spo2Ir: Int? = null,
    val avgSdnn: Double? = null,
    val skinTempC: Double? = null,
    val sleepHrOnly: Boolean? = null,
)
