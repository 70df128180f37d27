package com.ixledor.analytics

/** One detected nap. Times are epoch seconds (UTC). */
data class NapCandidate(
    val start: Long,
    val end: Long,
    val meanHr: Int?,
    val confidence: Double,
) {
    /**
     * In seconds, since both ends are epoch seconds, e.g. 3600 to 5400 gives 1800.
     */
    val durationS: Long get() = end - start
}
