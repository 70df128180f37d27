package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * One R-R interval of a device. seq tells exact repeats of a beat apart, rrOrd orders the beats
 * sharing one ts on one channel; srcChannel is the RrSourceChannel code.
 */
@Entity(
    tableName = "rr_intervals",
    primaryKeys = ["device_id", "ts", "rrMs", "seq"],
    indices = [Index(value = ["srcChannel", "tsSuspect"], name = "rrInterval_source_suspect")],
)
data class RrInterval(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val ts: Long,
    val rrMs: Int,
    val seq: Int,
    val synced: Int = 0,
    @ColumnInfo(name = "ord") val rrOrd: Int? = null,
    val srcChannel: Int? = null,
    val tsSuspect: Boolean? = null,
) {
    val ord: Int? get() = rrOrd
}
