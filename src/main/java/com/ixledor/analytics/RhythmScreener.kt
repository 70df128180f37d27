package com.ixledor.analytics

/** The nightly rhythm read: per-window results and the night's summary ([RhythmExport] writes them). */
object RhythmScreener {

    /** One screened window of beats: Poincaré SD1/SD2 (ms), normalised rMSSD, turning-point rate, ectopic share. */
    data class WindowResult(
        val nBeats: Int,
        val sd1: Double?,
        val sd2: Double?,
        val sd1sd2: Double?,
        val normRmssd: Double?,
        val turningPointRate: Double?,
        val ectopicFraction: Double?,
        val label: RhythmRegularity,
        val confidence: RhythmConfidence,
    )

    /** Counts of readable windows by label, the night's overall reading and whether variation came back. */
    data class NightRhythmSummary(
        val readableWindows: Int,
        val steadyWindows: Int,
        val occasionalWindows: Int,
        val variedWindows: Int,
        val overall: RhythmRegularity,
        val variationRecurred: Boolean,
    )
}
