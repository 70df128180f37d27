package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Daily values imported from a health export for a device and day.
 */
@Entity(
    tableName = "apple_daily_samples",
    primaryKeys = ["device_id", "day"],
)
data class AppleDaily(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val day: String,
    val steps: Int? = null,
    val activeKcal: Double? = null,
    val basalKcal: Double? = null,
    val vo2max: Double? = null,
    val avgHr: Int? = null,
    val maxHr: Int? = null,
    val walkingHr: Int? = null,
    val weightKg: Double? = null,
)
