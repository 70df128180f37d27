package com.ixledor.analytics

/**
 * Decides how a cached series window can answer a new windowed read request.
 *
 * A cached window is only reused for the same owner and when it was not truncated.
 */
object WindowedStreamPlan {

    sealed interface Plan {
        /** Cached window covers the request entirely -- serve it. */
        data object Serve : Plan
        /** Older-than-cache prefix is new time -- read only [readFrom, readTo] and merge. */
        data class Extend(val readFrom: Long, val readTo: Long) : Plan
        /** Nothing usable cached (new owner, truncated window, or disjoint/older request). */
        data object FullRead : Plan
    }

    /**
     * `cachedTruncated` marks a cached window whose read hit its cap; such a window
     * is never served or extended.
     */
    fun plan(
        cachedOwner: String?,
        cachedFrom: Long,
        cachedTo: Long,
        cachedTruncated: Boolean,
        owner: String,
        from: Long,
        to: Long,
    ): Plan {
        // A null cachedOwner never equals owner, so having no cache also falls through to a full
        // read.
        if (cachedOwner != owner) return Plan.FullRead   // owner flip: never serve the other owner's window
        if (cachedTruncated) return Plan.FullRead        // truncated window: not usable
        // Bounds are inclusive, so cachedFrom == cachedTo is a one-point window and is still
        // usable.
        if (cachedFrom > cachedTo) return Plan.FullRead  // empty cached window
        if (from > to) return Plan.FullRead              // degenerate request range
        return when {
            from >= cachedFrom && to <= cachedTo -> Plan.Serve
            // If cached is [100, 200] and the request is [50, 180], this gives Extend(50, 99). It
            // stops one before cachedFrom so the inclusive edge is not read twice. A request
            // reaching past cachedTo is a full read.
            from < cachedFrom && cachedFrom <= to && to <= cachedTo -> Plan.Extend(from, cachedFrom - 1)
            else -> Plan.FullRead
        }
    }

    /**
     * Builds the per-load log line with the read/served/truncated/ownerFlips/reuseOff
     * counters for the HR and RR caches.
     */
    fun logLine(
        hrRead: Long, hrServed: Long, hrTruncated: Long,
        rrRead: Long, rrServed: Long, rrTruncated: Long,
        hrOwnerFlips: Long = 0, rrOwnerFlips: Long = 0,
        hrReuseOff: Long = 0, rrReuseOff: Long = 0,
    ): String =
        "analyzeRecent windows hr[read=$hrRead served=$hrServed truncated=$hrTruncated " +
            "ownerFlips=$hrOwnerFlips reuseOff=$hrReuseOff] rr[read=$rrRead served=$rrServed " +
            "truncated=$rrTruncated ownerFlips=$rrOwnerFlips reuseOff=$rrReuseOff]"
}
