package com.ixledor.ui

import kotlin.math.abs

/**
 * Remembers the last settled sleep result and reports when a later one for the same scope
 * has moved onset, wake or asleep minutes past a threshold. Edited results and scope changes
 * only reset the baseline.
 */
class SleepResultChangeTracker {

    private var baseline: SleepResultSnapshot? = null

    /** `true` only when an unedited result for the same scope moved past the thresholds. */
    fun observe(next: SleepResultSnapshot?, ready: Boolean): Boolean {
        // Calls made while not ready leave the baseline untouched, so a pending load neither
        // resets it nor reports.
        if (!ready) return false
        if (next == null) {
            baseline = null
            return false
        }
        val base = baseline
        if (base == null || base.scope != next.scope || base.edited || next.edited) {
            baseline = next
            return false
        }
        // Each threshold counts when reached exactly, not only when exceeded.
        val movedSubstantially =
            abs(next.onset - base.onset) >= 300L ||
                abs(next.wake - base.wake) >= 300L ||
                abs(next.asleepMinutes - base.asleepMinutes) >= 5.0
        // Small moves keep the old baseline, so slow drift is measured from the last reported
        // result.
        if (movedSubstantially) baseline = next
        return movedSubstantially
    }
}
