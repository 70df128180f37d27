package com.ixledor.ble

import android.content.Context
import android.content.SharedPreferences

/**
 * Persisted per-device cache of the ring time-sync anchor: the ring tick-counter value paired
 * with the Unix-seconds time it corresponds to.
 */
internal object OuraSyncAnchorStore {

    private const val FILE_NAME = "noop_oura_sync_anchor"
    private const val TICKS_KEY_PREFIX = "sync_anchor_ticks_"
    private const val SECONDS_KEY_PREFIX = "sync_anchor_seconds_"

    private fun prefs(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** The cached `(ringTicksU32, unixSeconds)` for this device, or null if never synced. */
    fun read(ctx: Context, deviceId: String): Pair<Long, Long>? = runCatching {
        val sp = prefs(ctx)
        val tk = TICKS_KEY_PREFIX + deviceId
        val sk = SECONDS_KEY_PREFIX + deviceId
        // Both keys must be present; a half-written pair reads as never synced. The contains
        // checks also keep a stored 0 apart from getLong's 0 default.
        if (!sp.contains(tk) || !sp.contains(sk)) return null
        val ticks = sp.getLong(tk, 0L)
        val seconds = sp.getLong(sk, 0L)
        ticks to seconds
    }.getOrNull()

    /** Overwrite the anchor. Ticks are stored as an unsigned 32-bit value. */
    fun save(ctx: Context, deviceId: String, ringTicks: Long, unixSeconds: Long) {
        runCatching {
            // Masking keeps only the low 32 bits, so -1 is stored as 4294967295. apply() writes in
            // the background, and any failure is swallowed, leaving the old anchor.
            prefs(ctx).edit()
                .putLong(TICKS_KEY_PREFIX + deviceId, ringTicks and 0xFFFF_FFFFL)
                .putLong(SECONDS_KEY_PREFIX + deviceId, unixSeconds)
                .apply()
        }
    }
}
