/*
 * Room entity for one dismissed sleep window; the three-column key allows one row per exact
 * device, start and end.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "dismissed_sleeps", primaryKeys = ["deviceId", "startTs", "endTs"])
data class DismissedSleep(
    @ColumnInfo(name = "deviceId", defaultValue = "") val deviceId: String,
    val startTs: Long,
    val endTs: Long,
    @ColumnInfo(name = "managementVisible", defaultValue = "1") val managementVisible: Boolean = true
)
