package com.ixledor.analytics

/**
 * Resting-heart-rate baseline derived from the single primary recording session
 * (the longest one), using only samples inside a physiological validity band.
 *
 * Insufficient coverage yields null, so no baseline is manufactured from a
 * low-coverage session.
 */
object PrimarySessionRestingHR {

    /**
     * Minimum in-range samples for the mean to be trustworthy. Below this the
     * caller gets null.
     */
    const val DEFAULT_MIN_VALID_SAMPLES = 30

    /** Physiological validity band — excludes dropout zeros and motion-artifact spikes. */
    val DEFAULT_VALID_BPM = 30..220

    /**
     * Coverage counters: how many in-range samples the primary session carried,
     * and its total duration.
     */
    data class Coverage(val validSamples: Int, val durationSec: Double)

    /**
     * One recording session reduced to its total duration and its HR sample stream.
     */
    data class Session(val durationSec: Double, val bpm: List<Int>)

    /**
     * Mean in-range bpm of the **primary** recording session, or `null` when there is
     * no session or coverage is sparse.
     */
    fun meanHR(
        sessions: List<Session>,
        validBpm: IntRange = DEFAULT_VALID_BPM,
        minValidSamples: Int = DEFAULT_MIN_VALID_SAMPLES,
    ): Double? {
        /**
         * Ties on duration keep the first session listed; no sessions yields null.
         */
        val primary = sessions.maxByOrNull { it.durationSec } ?: return null
        /**
         * Band ends are inclusive: 30 and 220 bpm both count.
         */
        val inRange = primary.bpm.filter { it in validBpm }
        if (inRange.size < minValidSamples) return null
        /**
         * For example, samples 60, 62 and 64 give 62.0.
         */
        return inRange.sum().toDouble() / inRange.size
    }

    /**
     * Coverage snapshot of the primary session. Non-null precisely when [meanHR] is
     * non-null — same primary session, same validity band.
     */
    fun coverage(
        sessions: List<Session>,
        validBpm: IntRange = DEFAULT_VALID_BPM,
        minValidSamples: Int = DEFAULT_MIN_VALID_SAMPLES,
    ): Coverage? {
        // Same selection and filtering as meanHR, so both agree on when to return null.
        val primary = sessions.maxByOrNull { it.durationSec } ?: return null
        val inRange = primary.bpm.filter { it in validBpm }
        if (inRange.size < minValidSamples) return null
        // Duration covers the whole session, including time with out-of-band samples.
        return Coverage(inRange.size, primary.durationSec)
    }
}
