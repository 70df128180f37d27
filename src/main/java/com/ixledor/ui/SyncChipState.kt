package com.ixledor.ui

/** Resolves the sync chip's visible state from the backfill flag + last-sync timestamp. */
sealed class SyncChipState {
    /** Backfill in progress (per-chunk progress, plus pages still behind when known). */
    data class Syncing(val chunks: Int, val pagesBehind: Int? = null) : SyncChipState()

    /** Not backfilling; shows how long ago the last sync was. */
    data class Synced(val agoText: String) : SyncChipState()

    /** On the live (experimental) stream with no backfill in progress and no sync yet. */
    object ExperimentalLive : SyncChipState()

    /** Non-experimental and never synced -- stay hidden. */
    object Hidden : SyncChipState()

    companion object {
        /**
         * [pagesBehind] is the optional count of pages still to fetch. During an active backfill it is
         * passed on only when positive; otherwise the chip falls back to the per-chunk count.
         */
        fun resolve(
            backfilling: Boolean,
            chunks: Int,
            lastSyncAtSec: Long?,
            historySyncExperimental: Boolean,
            nowSec: Long,
            pagesBehind: Int? = null,
        ): SyncChipState = when {
            // Order matters: backfilling wins even when a last sync exists. A zero or negative
            // pagesBehind becomes null, so the chip shows chunks instead.
            backfilling -> Syncing(chunks, pagesBehind?.takeIf { it > 0 })
            lastSyncAtSec != null -> Synced(shortSyncAgo(lastSyncAtSec, nowSec))
            // Reached only when never synced; any recorded sync shows Synced, even on the
            // experimental stream.
            historySyncExperimental -> ExperimentalLive
            else -> Hidden
        }
    }
}
