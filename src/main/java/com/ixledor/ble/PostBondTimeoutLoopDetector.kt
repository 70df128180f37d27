package com.ixledor.ble

/**
 * Circuit breaker for a bonded-but-stalled reconnect loop.
 *
 * This counts consecutive connections that bonded and then ended on a timeout within
 * [quickTimeoutWindowMs] of bonding. Once [tripThreshold] such disconnects occur in a row,
 * [connectionEnded] returns true once. The counter is cleared by any connection that ends
 * any other way, and by [reset].
 *
 * @param tripThreshold consecutive bond-then-immediate-timeout disconnects that trip the breaker.
 * @param quickTimeoutWindowMs a timeout this soon after bonding counts as the post-bond stall.
 */
internal class PostBondTimeoutLoopDetector(
    private val tripThreshold: Int = 2,
    val quickTimeoutWindowMs: Long = 8_000L,
) {
    var consecutiveBondTimeouts: Int = 0
        private set

    /** True once the threshold trips; stays set until [reset]. */
    var tripped: Boolean = false
        private set

    /**
     * Record how a connection ended. Returns true exactly once, on the call on which the loop
     * trips.
     *
     * @param wasBonded whether the link had already bonded by the time the attempt failed.
     * @param msSinceBond ms from bond to this disconnect, or null if it never bonded.
     * @param timedOut true when it ended on a timeout, false for any other status.
     */
    fun connectionEnded(wasBonded: Boolean, msSinceBond: Long?, timedOut: Boolean): Boolean {
        // All four conditions must hold. A null msSinceBond never counts, and the window is
        // inclusive: 8000 ms counts, 8001 does not.
        val bondThenQuickTimeout =
            wasBonded && timedOut && msSinceBond != null && msSinceBond <= quickTimeoutWindowMs
        // Any other ending breaks the streak, but it does not clear tripped.
        if (!bondThenQuickTimeout) {
            consecutiveBondTimeouts = 0
            return false
        }
        consecutiveBondTimeouts += 1
        // The !tripped check makes the trip report once. With threshold 2, calls return false,
        // true, then false while the streak continues, until reset.
        return if (!tripped && consecutiveBondTimeouts >= tripThreshold) {
            tripped = true
            true
        } else {
            false
        }
    }

    /** Clear all state. */
    fun reset() {
        consecutiveBondTimeouts = 0
        tripped = false
    }
}
