package com.ixledor.protocol

/**
 * Newest-only admission for offloaded samples: a sample must lie within 45 of the strap clock
 * (either direction) and be strictly newer than the last applied timestamp.
 */
class OffloadChargeGate {

    enum class Verdict {
        /** Within tolerance and newer than the last applied timestamp; committed. */
        ACCEPT,

        /** Older than the strap clock by more than the tolerance. */
        STALE,

        /** Ahead of the strap clock by more than the tolerance. */
        FUTURE,

        /** Not strictly newer than the last applied timestamp. */
        NOT_NEWER,
    }

    var lastAppliedTimestamp: Long? = null
        private set

    /**
     * Admit (and, on ACCEPT, commit) one offloaded sample, judged against [strapClockNow].
     */
    fun admitOffload(eventTimestamp: Long, strapClockNow: Long): Verdict {
        // Positive age means the sample is older than the strap clock. With the clock at 1000, 955
        // and 1045 pass, 954 is STALE and 1046 is FUTURE.
        val age = strapClockNow - eventTimestamp
        // Tolerance of 45 in either direction around the strap clock.
        if (age > 45L) return Verdict.STALE
        if (-age > 45L) return Verdict.FUTURE
        val newest = lastAppliedTimestamp
        // Equal timestamps count as duplicates and are rejected.
        if (newest != null && eventTimestamp <= newest) return Verdict.NOT_NEWER
        // The floor is committed only after every check passes, so rejected samples leave it
        // untouched.
        lastAppliedTimestamp = eventTimestamp
        return Verdict.ACCEPT
    }

    /**
     * Fold a live-applied timestamp into the newest floor monotonically (max). Null or
     * non-positive values are ignored.
     */
    fun noteLiveApplied(eventTimestamp: Long?) {
        if (eventTimestamp == null || eventTimestamp <= 0L) return
        val cur = lastAppliedTimestamp
        // Only raises the floor, never lowers it.
        if (cur == null || cur < eventTimestamp) lastAppliedTimestamp = eventTimestamp
    }

    /** Clear the newest floor. */
    fun reset() {
        lastAppliedTimestamp = null
    }
}
