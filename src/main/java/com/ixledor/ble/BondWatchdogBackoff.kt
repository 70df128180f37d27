package com.ixledor.ble

/**
 * Watchdog backoff + give-up bookkeeping for the bond re-pair loop. A plain state machine:
 * the caller calls [recordBounce] whenever the watchdog tears down a link, reads
 * [currentWindowMs] as the armed wait, and reads [shouldGiveUp] to break the re-pair spiral.
 *
 * Only attributable bounces can trip [shouldGiveUp]; unattributable ones are counted
 * separately and checked through [shouldStopBouncingWithoutCommandChannel].
 */
class BondWatchdogBackoff(
    private val baseWindowMs: Long = 7000,
    private val stepMs: Long = 3000,
    private val maxWindowMs: Long = 16_000,
    private val giveUpThreshold: Int = 4,
) {
    var consecutiveBounces: Int = 0
        private set
    var attributableBounces: Int = 0
        private set
    var gaveUp: Boolean = false
        private set

    fun currentWindowMs(): Long = windowMsForAttempt(consecutiveBounces)

    /** Linear backoff from [baseWindowMs] by [stepMs] per prior bounce, capped at [maxWindowMs]. */
    fun windowMsForAttempt(priorBounces: Int): Long {
        // A negative count is treated as zero, so the window never drops below baseWindowMs.
        val n = priorBounces.coerceAtLeast(0)
        // With the defaults, 0 prior bounces give 7000, 2 give 13000, 3 reach exactly 16000, and 4
        // would give 19000 but are capped at 16000.
        return (baseWindowMs + stepMs * n).coerceAtMost(maxWindowMs)
    }

    /** Call on every bounce. Returns true on the attributable bounce where it
     *  crosses into permanent give-up. Unattributable bounces add to the total count
     *  but cannot trip give-up. */
    fun recordBounce(attributable: Boolean): Boolean {
        // This runs before the attributable check, so unattributable bounces also lengthen the
        // window.
        consecutiveBounces++
        if (!attributable) return false
        attributableBounces++
        if (!gaveUp && attributableBounces >= giveUpThreshold) {
            // The flag stays set, so this returns true only once until reset(). Later attributable
            // bounces return false.
            gaveUp = true
            return true
        }
        return false
    }

    /** True once an attributable give-up was latched. */
    fun shouldGiveUp(): Boolean = gaveUp

    /**
     * Never negative, because every attributableBounces increment follows a consecutiveBounces
     * increment.
     */
    val unattributableBounces: Int
        get() = consecutiveBounces - attributableBounces

    /** True when unattributable bounces reached the threshold. This does not latch [gaveUp]. */
    fun shouldStopBouncingWithoutCommandChannel(): Boolean =
        unattributableBounces >= giveUpThreshold

    fun reset() {
        consecutiveBounces = 0
        attributableBounces = 0
        gaveUp = false
    }
}
