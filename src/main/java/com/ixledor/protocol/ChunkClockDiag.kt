/*
 * Builds one diagnostic line for a chunk's RR timestamps. It reports the signed gap between the
 * wall and device clock references and whether that gap exceeds a day. It also reports how many
 * distinct seconds the timestamps fall in and how densely they pack those seconds and the whole
 * span.
 */
package com.ixledor.protocol

/**
 * Pure formatting for the per-chunk "Backfill: hist clock" diagnostic line.
 * Returns null when the chunk carries no RR timestamps.
 */
object ChunkClockDiag {

    fun line(
        chunk: Int,
        deviceClockRef: Int,
        wallClockRef: Int,
        rrTimestamps: List<Long>,
    ): String? {
        if (rrTimestamps.isEmpty()) return null
        val offset = wallClockRef - deviceClockRef
        // The gate opens only beyond 86,400 seconds in either direction; exactly one day stays
        // closed.
        val stale = kotlin.math.abs(offset) > 86_400
        val perSec = HashMap<Long, Int>()
        var lo = rrTimestamps[0]
        var hi = rrTimestamps[0]
        for (s in rrTimestamps) {
            perSec[s] = (perSec[s] ?: 0) + 1
            if (s < lo) lo = s
            if (s > hi) hi = s
        }
        val secs = perSec.size
        val maxPack = perSec.values.maxOrNull() ?: 0
        // The span is inclusive, so timestamps all in one second give span 1, never 0.
        val span = hi - lo + 1
        return "Backfill: hist clock chunk=$chunk offset=${signed(offset)}s " +
            "staleGate=${if (stale) "open" else "closed"} rr=${rrTimestamps.size} secs=$secs " +
            "pack=${fixed2(rrTimestamps.size.toLong(), secs.toLong())} max=$maxPack " +
            "span=${span}s dens=${fixed2(rrTimestamps.size.toLong(), span)}"
    }

    internal fun signed(v: Int): String = if (v >= 0) "+$v" else "$v"

    /** Half-up 2-dp decimal from integers; "0.00" for a non-positive denominator. */
    internal fun fixed2(numerator: Long, denominator: Long): String {
        if (denominator <= 0) return "0.00"
        // Adding half the denominator before dividing rounds half up: 5/3 gives (1000+3)/6 = 167,
        // printed as 1.67.
        val hundredths = ((200L * numerator + denominator) / (2 * denominator))
        val whole = hundredths / 100
        val frac = hundredths % 100
        // Pads single-digit hundredths, so 105 prints as 1.05 rather than 1.5.
        val fracStr = if (frac < 10) "0$frac" else frac.toString()
        return "$whole.$fracStr"
    }
}
