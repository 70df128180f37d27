package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A Bluetooth device the user paired, with its latest known status.
 *
 * @param id Stable identity of the device.
 * @param brand Hardware vendor.
 * @param model Model label.
 * @param nickname Optional user-set label.
 * @param peripheralId Optional sensor-type catalog id.
 * @param sourceKind Kind of source the row describes, e.g. `GATT`.
 * @param capabilities Comma-joined capability names the device exposes.
 * @param status Latest known connection state for this device.
 * @param addedAt Time the user paired the device.
 * @param lastSeenAt Time the device last reported status.
 */
@Entity(tableName = "paired_devices")
data class PairedDeviceRow(
    @PrimaryKey val id: String,
    val brand: String,
    val model: String,
    @ColumnInfo(name = "display_name") val nickname: String?,
    @ColumnInfo(name = "peripheral_id") val peripheralId: String? = null,
    val sourceKind: String,
    val capabilities: String,
    val status: String,
    @ColumnInfo(name = "paired_at") val addedAt: Long,
    @ColumnInfo(name = "last_seen_at") val lastSeenAt: Long,
)
