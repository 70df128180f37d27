package com.ixledor.analytics

/** Heart-rate recovery after a workout. */
object HeartRateRecovery {
    /** The workout's closing heart rate and how far it fell in the minute after (bpm). */
    data class Result(val endBpm: Int, val dropBpm60: Int)
}
