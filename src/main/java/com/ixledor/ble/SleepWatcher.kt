package com.ixledor.ble

/**
 * The smart alarm's wake detector: inside the wake window it keeps the lowest heart rate seen
 * (the sleep trough) and fires once when the heart rate climbs [riseBpm] above it, after at least
 * [minSamples] readings, the sign of lighter sleep or waking. A reading of 0 means none.
 */
class SleepWatcher(private val riseBpm: Int = 8, private val minSamples: Int = 10) {
    var trough: Int? = null
        private set
    var samples = 0
        private set
    var hasFired = false
        private set

    fun reset() {
        trough = null
        samples = 0
        hasFired = false
    }

    /** Takes one reading; true only the first time the rise above the trough is reached. */
    fun shouldWake(hr: Int): Boolean {
        if (hr <= 0 || hasFired) return false
        samples++
        val low = trough
        if (low == null || hr < low) trough = hr
        if (low != null && samples >= minSamples && hr >= low + riseBpm) {
            hasFired = true
            return true
        }
        return false
    }
}
