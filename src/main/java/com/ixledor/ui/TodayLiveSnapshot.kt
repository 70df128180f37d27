package com.ixledor.ui

/**
 * Point-in-time view of the device link and sync state used by the Today screen.
 */
internal data class TodayLiveSnapshot(
    val connected: Boolean,
    val bonded: Boolean,
    val hrStreaming: Boolean,
    val lastSyncAt: Long?,
    val backfilling: Boolean,
    val syncChunksThisSession: Int,
    val historyReady: Boolean,
    val historySyncExperimental: Boolean,
    val scanning: Boolean,
    val pagesBehindAtConnect: Int?,
    val batteryPct: Double?,
    val whoop5: Boolean,
    val charging: Boolean?,
)
