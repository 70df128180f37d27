/*
 * A Room entity that stores one lab-book reading per row, keyed by a string id, with three indexes
 * over the device's marker keys, times, sources and categories.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One lab-book reading: a marker's numeric or text value taken at takenAt.
 */
@Entity(
    tableName = "lab_markers",
    indices = [
        Index(value = ["device_id", "markerKey", "takenAt", "source"], name = "idx_labMarker_natural", unique = true),
        Index(value = ["device_id", "markerKey", "takenAt"], name = "idx_labMarker_device_marker_takenAt"),
        Index(value = ["device_id", "category"], name = "idx_labMarker_device_category"),
    ],
)
/**
 * Because the unique natural index includes source, the same marker at the same takenAt can be
 * stored once per source. Both value and valueText are nullable, so a reading can carry a numeric
 * value, a text value or both.
 */
data class LabMarkerRow(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    val markerKey: String,
    val category: String,
    val day: String,
    val takenAt: Long,
    val value: Double? = null,
    val valueText: String? = null,
    val unit: String,
    val source: String,
    val note: String? = null,
    val referenceText: String? = null,
)
