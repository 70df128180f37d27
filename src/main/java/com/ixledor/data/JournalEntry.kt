package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * One journal answer for a device, day and question.
 */
@Entity(
    tableName = "journal",
    primaryKeys = ["device_id", "day", "question"],
)
data class JournalEntry(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val day: String,
    val question: String,
    val answeredYes: Boolean,
    val notes: String? = null,
    val numericValue: Double? = null,
)
