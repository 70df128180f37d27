package com.ixledor.notif

/**
 * Pure decision logic for the strap-battery reminder, Android-free and deterministic.
 *
 * Fires when the link is down, a cached reading exists, the strap was not charging at that
 * reading, the level is at or below the low threshold, the reading is at least
 * [STALE_AFTER_SECONDS] old, and the user was not already alerted for that exact reading.
 */
object StaleBatteryAlertPolicy {

    /** 2 hours since the last reading. */
    const val STALE_AFTER_SECONDS: Long = 2L * 3600L

    data class Decision(val fire: Boolean, val ageSeconds: Long)

    /**
     * @param nowSec current wall clock, epoch seconds.
     * @param connected whether the BLE link is up right now.
     * @param alertedForTs the reading timestamp the user was already alerted for, or null.
     */
    fun evaluate(
        lastSocPct: Int?,
        lastTsSec: Long?,
        lastCharging: Boolean?,
        nowSec: Long,
        connected: Boolean,
        alertedForTs: Long?,
        lowThreshold: Int = 15,
        staleAfterSeconds: Long = STALE_AFTER_SECONDS,
    ): Decision {
        val none = Decision(false, 0L)
        val soc = lastSocPct ?: return none
        val ts = lastTsSec ?: return none
        /**
         * A null charging flag counts as not charging; only a known true suppresses the alert.
         */
        if (lastCharging == true) return none
        if (connected) return none
        /**
         * The threshold is inclusive: 15 fires at the default, 16 does not.
         */
        if (soc > lowThreshold) return none
        val age = nowSec - ts
        /**
         * An age of exactly 7200 s qualifies; a clock behind the reading gives a negative age and
         * never fires.
         */
        if (age < staleAfterSeconds) return none
        /**
         * Dedupe is per reading timestamp, so a newer reading at the same level can alert again.
         */
        if (alertedForTs == ts) return none
        return Decision(fire = true, ageSeconds = age)
    }

    /** "6h" under two days, "2d" past it: the age phrase for the alert copy. */
    fun ageLabel(seconds: Long): String {
        val hours = seconds / 3600L
        // Integer division truncates: 47 h 59 min reads "47h" and 50 h reads "2d".
        return if (hours >= 48L) "${hours / 24L}d" else "${hours}h"
    }
}
