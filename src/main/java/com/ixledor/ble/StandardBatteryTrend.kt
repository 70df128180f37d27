package com.ixledor.ble

/**
 * Decides whether the pack is charging from the shape of its raw
 * battery-level samples (percent in [0, 100]).
 *
 * Each [observe] call compares the sample against the previous one:
 *  - A non-finite or out-of-range percent resets all state.
 *  - A gap outside [0, STALE_GAP_MS], a drop, or a step larger than
 *    [MAX_STEP] is treated as a discontinuity and clears the recorded rises.
 *  - Otherwise rises older than [WINDOW_MS] are dropped and any positive
 *    step is recorded as a (delta, time) event.
 *
 * [isIncreasing] reports true while the previous sample is still fresh and
 * the rises inside the window add up to at least [MIN_RISE_BUCKETS] buckets.
 *
 * All timestamps are whatever the caller passes. Every call on the same
 * instance is serialized (@Synchronized).
 */
class StandardBatteryTrend {
    private var previous: Pair<Double, Long>? = null
    private val rises: MutableList<Pair<Double, Long>> = mutableListOf()

    @Synchronized
    fun reset() { previous = null; rises.clear() }

    @Synchronized
    fun observe(percent: Double, now: Long) {
        if (!percent.isFinite() || percent !in 0.0..100.0) { reset(); return }
        val prev = previous
        // The baseline moves before any checks, so even a rejected jump becomes the reference for
        // the next sample.
        previous = percent to now
        if (prev == null) return                      // first-ever observation: nothing to compare
        val delta = percent - prev.first
        val gap = now - prev.second
        // A discontinuity/garbage reading: restart the rise history from scratch.
        if (gap !in 0..STALE_GAP_MS || delta < 0.0 || delta > MAX_STEP) { rises.clear(); return }
        // Old rises are pruned only on accepted samples. isIncreasing therefore filters by the
        // window again on its own.
        rises.removeAll { now - it.second > WINDOW_MS }
        // An unchanged reading neither continues nor breaks the trend.
        if (delta == 0.0) return
        rises += (delta to now)
    }

    /** True while the rises recorded within [WINDOW_MS] add up to at least
     *  [MIN_RISE_BUCKETS] buckets and the last sample is not stale. */
    @Synchronized
    fun isIncreasing(now: Long): Boolean {
        val prev = previous ?: return false
        if (now - prev.second !in 0..STALE_GAP_MS) return false   // long silence can't vouch "charging"
        // Each recorded rise is at most 3.0. A single 2.5 step meets the threshold of 2 × 1.0 on
        // its own; two 1.0 steps within 180 s also qualify.
        return rises.filter { now - it.second in 0..WINDOW_MS }.sumOf { it.first } >= MIN_RISE_BUCKETS * BUCKET
    }

    private companion object {
        /** One percentage point. */
        const val BUCKET = 1.0
        /** Largest single step still accepted as a genuine rise. */
        const val MAX_STEP = 3.0
        /** How far back a rise still counts toward the current trend. */
        const val WINDOW_MS: Long = 180_000L
        /** Buckets of rise needed inside the window to report charging. */
        const val MIN_RISE_BUCKETS: Int = 2
        /** Longest gap after which the previous sample no longer counts. */
        const val STALE_GAP_MS: Long = 90_000L
    }
}
