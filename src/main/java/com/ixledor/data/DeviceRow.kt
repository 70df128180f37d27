package com.ixledor.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// One row per known strap: a required id, everything else optional.
@Entity(tableName = "devices")
data class DeviceRow(
    @PrimaryKey val id: String,
    val mac: String? = null,
    val name: String? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
