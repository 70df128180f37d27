package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * One value of a keyed metric for a device and day.
 */
@Entity(
    tableName = "metric_series",
    primaryKeys = ["device_id", "day", "key"],
    indices = [
        Index(value = ["device_id", "key", "day"], name = "idx_metricSeries_device_key_day"),
    ],
)
data class MetricSeriesRow(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val day: String,
    val key: String,
    val value: Double,
)
