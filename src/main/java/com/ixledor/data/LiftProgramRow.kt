/*
 * Defines the Room table of named lift programs with creation and update timestamps and an
 * archived flag.
 */
package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "lift_programs",
    indices = [Index(value = ["device_id", "updatedAt"], name = "idx_liftProgram_device_updatedAt")],
)
data class LiftProgramRow(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "device_id") val deviceId: String,
    val name: String,
    val note: String? = null,
    val createdAt: Long,
    val updatedAt: Long,
    @ColumnInfo(defaultValue = "0") val archived: Boolean = false,
)
