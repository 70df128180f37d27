package com.ixledor.analytics

/** Checks a user's edit of a sleep's times before it is saved. */
object SleepEditGuard {
    /**
     * The window to save: the end is pulled back to [nowEpoch] when it lies in the future.
     * Null when the start lies in the future or the (clamped) end is not after the start.
     */
    fun clampedEditWindow(start: Long, end: Long, nowEpoch: Long): Pair<Long, Long>? {
        if (start >= nowEpoch) return null
        val e = minOf(end, nowEpoch)
        return if (e > start) start to e else null
    }
}
