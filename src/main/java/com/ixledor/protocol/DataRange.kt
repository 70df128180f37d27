package com.ixledor.protocol

/**
 * Parsing helpers for raw BLE frames: timestamp bounds, backlog size, and reply checks.
 * Pure functions over a byte array so they unit-test off Android.
 */
object DataRange {

    /**
     * Newest plausible Unix timestamp in [frame] (little-endian u32 at every byte offset within the
     * 2023-11..2030-03 window), or null if none. Prefers the max of the candidates not past
     * [wallNowUnix] + [futureSkewSeconds]; falls back to the max of all candidates only if every
     * candidate is in the future.
     */
    fun newestUnix(frame: ByteArray, wallNowUnix: Long, futureSkewSeconds: Long): Long? {
        if (frame.size < 4) return null
        val futureCutoff = wallNowUnix + futureSkewSeconds
        var newestPast: Long? = null
        var newestAny: Long? = null
        var i = 0
        // Steps one byte at a time so timestamps at any alignment are found, unlike oldestUnix,
        // which steps four bytes from byte 7.
        while (i + 4 <= frame.size) {
            val w = readU32(frame, i)
            if (w in 1_700_000_000L..1_900_000_000L) {
                // The zero seed is safe because every accepted value is far above zero.
                newestAny = maxOf(newestAny ?: 0L, w)
                if (w <= futureCutoff) newestPast = maxOf(newestPast ?: 0L, w)
            }
            i += 1
        }
        // A future-dated candidate is returned only when no candidate falls at or before the
        // cutoff.
        return newestPast ?: newestAny
    }

    /**
     * Oldest plausible Unix timestamp in [frame], scanning u32 words every 4 bytes starting at
     * byte 7; null if none. Takes the min of the in-window values rather than assuming a layout.
     */
    fun oldestUnix(frame: ByteArray): Long? {
        if (frame.size <= 7) return null
        var oldest: Long? = null
        var i = 7
        while (i + 4 <= frame.size) {
            val w = readU32(frame, i)
            if (w in 1_700_000_000L..1_900_000_000L) {
                // The Long.MAX_VALUE seed is always replaced by the first in-window word.
                oldest = minOf(oldest ?: Long.MAX_VALUE, w)
            }
            i += 4
        }
        return oldest
    }

    /**
     * Pages still behind, read from a reply whose command byte is at [cmdOff]; null if the layout
     * doesn't validate. Uses the u32 fields at payload offsets 11 (w), 15 (u) and 23 (t), requires
     * 0 < t <= 0xFFFFFF with w and u strictly below t, and returns the forward distance from u to w
     * wrapping at t.
     */
    fun pagesBehind(frame: ByteArray, cmdOff: Int): Long? {
        if (cmdOff < 0) return null
        val wOff = cmdOff + 1 + 11
        val uOff = cmdOff + 1 + 15
        val tOff = cmdOff + 1 + 23
        // Checking only the t field is enough because w and u sit at lower offsets.
        if (tOff + 4 > frame.size) return null
        val w = readU32(frame, wOff)
        val u = readU32(frame, uOff)
        val t = readU32(frame, tOff)
        if (t in 1..0xFFFFFF && w < t && u < t) {
            // Wraps at t, for example t=100, u=90, w=10 gives 100-90+10 = 20 pages; with w >= u it
            // is simply w-u.
            val behind = if (w < u) t - u + w else w - u
            return if (behind in 0..t) behind else null
        }
        return null
    }

    /** Little-endian unsigned 32-bit value at [o]. */
    private fun readU32(frame: ByteArray, o: Int): Long =
        (frame[o].toLong() and 0xFF) or
        ((frame[o + 1].toLong() and 0xFF) shl 8) or
        ((frame[o + 2].toLong() and 0xFF) shl 16) or
        ((frame[o + 3].toLong() and 0xFF) shl 24)

    /**
     * True when the command byte at [cmdOff] in [frame] equals [opcode] and [verdictOk] agrees.
     * The callback keeps this testable off Android.
     */
    fun acceptsReply(frame: ByteArray, cmdOff: Int, opcode: Int, verdictOk: () -> Boolean): Boolean {
        if (cmdOff < 0 || cmdOff >= frame.size) return false
        // The mask maps the signed byte to 0..255 so high opcodes still compare equal.
        if (frame[cmdOff].toInt() and 0xFF != opcode) return false
        // The callback runs only after the bounds and opcode checks pass.
        return verdictOk()
    }

    /**
     * True when the status byte two past the command byte at [cmdOff] is 2 (pending).
     */
    fun isPendingResponse(frame: ByteArray, cmdOff: Int): Boolean =
        cmdOff >= 0 && cmdOff + 2 < frame.size &&
            frame[cmdOff + 2].toInt() and 0xFF == 2
}
