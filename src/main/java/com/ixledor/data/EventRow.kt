package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One device event of a kind at ts; the payload is a JSON object.
 */
@Entity(
    tableName = "events",
    primaryKeys = ["device_id", "ts", "kind"],
)
data class EventRow(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val kind: String,
    val payloadJSON: String,
    val synced: Int = 0,
)
