package com.ixledor.ble

/** Tracks consecutive completed console-only syncs that banked no sensor records. */
class EmptySyncTracker(private val threshold: Int = 3) {
    var consecutiveEmptySyncs: Int = 0
        private set

    fun recordCompletedSync(bankedSensorRecords: Boolean, consoleOnly: Boolean): Boolean {
        // A sync that is not console-only, or that banked records, ends the streak.
        if (!consoleOnly || bankedSensorRecords) {
            consecutiveEmptySyncs = 0
            return false
        }
        consecutiveEmptySyncs++
        return consecutiveEmptySyncs >= threshold
    }
}
