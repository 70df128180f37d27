/*
 * Defines the Room table of lift sessions, each with a start time, optional end, sport and
 * optional program link.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "lift_sessions",
    indices = [Index(value = ["device_id", "startTs", "sport"], name = "idx_liftSession_natural", unique = true)],
)
data class LiftSessionRow(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    val startTs: Long,
    val endTs: Long? = null,
    val sport: String,
    val programId: String? = null,
    val programName: String? = null,
    val sessionRpe: Double? = null,
    val note: String? = null,
)
