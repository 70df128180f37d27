package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One day's ownership: which device owns this calendar day, and whether that
 * attribution is locked. `locked` defaults to false.
 */
@Entity(tableName = "day_ownership")
data class DayOwnershipRow(
    @PrimaryKey val day: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    val locked: Boolean = false
)
