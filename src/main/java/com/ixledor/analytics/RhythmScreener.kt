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

    /** Beats a screened window holds; a window with fewer plausible beats than [MIN_BEATS] is unreadable. */
    const val WINDOW_BEATS = 120
    const val MIN_BEATS = 60

    /** Splits a night's beat-to-beat intervals (ms, in order) into windows and reads each. */
    fun screen(rrMs: List<Int>): List<WindowResult> = rrMs.chunked(WINDOW_BEATS).map(::window)

    /** Reads one window: beats outside 300-2000 ms are dropped; an ectopic beat is 20% off its neighbours' median. */
    fun window(raw: List<Int>): WindowResult {
        val rr = raw.filter { it in 300..2000 }.map { it.toDouble() }
        if (rr.size < MIN_BEATS) {
            return WindowResult(rr.size, null, null, null, null, null, null, RhythmRegularity.UNREADABLE, RhythmConfidence.CALIBRATING)
        }
        val mean = rr.average()
        val sdnn = kotlin.math.sqrt(rr.sumOf { (it - mean) * (it - mean) } / (rr.size - 1))
        val diffs = rr.zipWithNext { a, b -> b - a }
        val dMean = diffs.average()
        val sd1 = kotlin.math.sqrt(diffs.sumOf { (it - dMean) * (it - dMean) } / (diffs.size - 1) / 2)
        val sd2 = kotlin.math.sqrt((2 * sdnn * sdnn - sd1 * sd1).coerceAtLeast(0.0))
        val rmssd = kotlin.math.sqrt(diffs.sumOf { it * it } / diffs.size)
        val turning = (1 until rr.size - 1).count { (rr[it] - rr[it - 1]) * (rr[it + 1] - rr[it]) < 0 }.toDouble() / (rr.size - 2)
        val ectopic = rr.indices.count { i ->
            val near = rr.subList(maxOf(0, i - 2), minOf(rr.size, i + 3)).filterIndexed { j, _ -> maxOf(0, i - 2) + j != i }.sorted()
            val median = (near[(near.size - 1) / 2] + near[near.size / 2]) / 2
            kotlin.math.abs(rr[i] - median) > 0.2 * median
        }.toDouble() / rr.size
        val norm = rmssd / mean
        val label = when {
            // Irregular throughout: large beat-to-beat change with a random-like turning rate.
            norm >= 0.1 && turning in 0.54..0.77 && ectopic >= 0.1 -> RhythmRegularity.VARIED
            ectopic > 0.0 -> RhythmRegularity.OCCASIONAL_ECTOPY
            else -> RhythmRegularity.STEADY
        }
        val confidence = if (rr.size >= 100 && raw.size - rr.size <= raw.size / 10) RhythmConfidence.SOLID else RhythmConfidence.BUILDING
        return WindowResult(rr.size, sd1, sd2, if (sd2 > 0) sd1 / sd2 else null, norm, turning, ectopic, label, confidence)
    }

    /** The night's reading: varied when two or more windows were, else occasional, steady or unreadable. */
    fun summarize(windows: List<WindowResult>): NightRhythmSummary {
        val readable = windows.filter { it.label != RhythmRegularity.UNREADABLE }
        val steady = readable.count { it.label == RhythmRegularity.STEADY }
        val occasional = readable.count { it.label == RhythmRegularity.OCCASIONAL_ECTOPY }
        val varied = readable.count { it.label == RhythmRegularity.VARIED }
        val overall = when {
            varied >= 2 -> RhythmRegularity.VARIED
            varied + occasional > 0 -> RhythmRegularity.OCCASIONAL_ECTOPY
            steady > 0 -> RhythmRegularity.STEADY
            else -> RhythmRegularity.UNREADABLE
        }
        return NightRhythmSummary(readable.size, steady, occasional, varied, overall, varied >= 2)
    }
}
