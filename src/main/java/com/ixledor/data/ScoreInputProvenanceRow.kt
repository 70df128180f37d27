package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The source that supplied a keyed score input for a device and day.
 */
@Entity(
    tableName = "score_input_provenance",
    primaryKeys = ["device_id", "day", "key"],
    indices = [
        Index(value = ["sourceId"], name = "idx_scoreInputProvenance_source"),
    ],
)
data class ScoreInputProvenanceRow(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val day: String,
    val key: String,
    val sourceId: String,
)
