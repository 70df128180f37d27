package com.ixledor.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

/**
 * One sleep of a device, keyed by its detected start. A user's correction of the start goes to
 * startTsAdjusted, so the row keeps its key.
 */
@Entity(tableName = "sleep_sessions", primaryKeys = ["device_id", "startTs"])
data class SleepSession(
    @ColumnInfo(name = "device_id") val deviceId: String,
    val startTs: Long,
    val endTs: Long,
    val efficiency: Double? = null,
    val restingHr: Int? = null,
    val avgHrv: Double? = null,
    val stagesJSON: String? = null,
    val userEdited: Boolean = false,
    val startTsAdjusted: Long? = null,
    val motionJSON: String? = null,
    val sleepStateJSON: String? = null,
    val stagingSparse: Boolean? = null,
) {
    /** An imported session of [source] from [start] to [end], with its stages JSON. */
    @Ignore
    constructor(source: String, start: Long, end: Long, stages: String?) :
        this(deviceId = source, startTs = start, endTs = end, stagesJSON = stages)

    /** The start the user set, else the detected one. */
    val effectiveStartTs: Long get() = startTsAdjusted ?: startTs
}
