package com.ixledor.oura

/**
 * Pure mapping from decoded Oura sleep epochs ([Pair] epoch-second to
 * [OuraSleepStage]) to a single-night session: the first/last epoch plus the
 * stage per epoch.
 */
object OuraSleepSessionMapping {

    /** Hypnogram token for the `stages_json` output. */
    fun token(stage: OuraSleepStage): String = when (stage) {
        OuraSleepStage.DEEP -> "deep"
        OuraSleepStage.LIGHT -> "light"
        OuraSleepStage.REM -> "rem"
        OuraSleepStage.AWAKE -> "wake"
    }

    /**
     * Coalesce consecutive same-stage epochs into segments and derive in-bed
     * duration + efficiency. Returns null for an empty epoch list.
     */
    fun session(
        codes: List<Pair<Long, OuraSleepStage>>,
        secondsPerCode: Long = 30,
    ): OuraSleepSession? {
        data class Seg(val start: Long, var end: Long, val stage: OuraSleepStage)

        if (codes.isEmpty()) return null
        val startTs = codes.first().first
        // End covers the whole last epoch, so a last epoch at 1000 gives 1030.
        val endTs = codes.last().first + secondsPerCode

        val segments = ArrayList<Seg>()
        for ((ts, st) in codes) {
            val last = segments.lastOrNull()
            // Merge only when this epoch starts exactly at the segment end; a gap, repeated
            // timestamp or out-of-order epoch opens a new segment.
            if (last != null && last.stage == st && last.end == ts) {
                last.end = ts + secondsPerCode
            } else {
                segments.add(Seg(ts, ts + secondsPerCode, st))
            }
        }
        val stagesJson = segments.joinToString(",", "[", "]") { seg ->
            """{"start":${seg.start},"end":${seg.end},"stage":"${token(seg.stage)}"}"""
        }

        var asleepSeconds = 0L
        var awakeSeconds = 0L
        // Efficiency counts epochs, not the start-to-end span, so gaps are excluded: deep, deep,
        // wake gives 60/90 ≈ 0.67.
        for ((_, st) in codes) {
            if (st == OuraSleepStage.AWAKE) awakeSeconds += secondsPerCode else asleepSeconds += secondsPerCode
        }
        val inBed = asleepSeconds + awakeSeconds
        // inBed is zero only when secondsPerCode is zero, which yields null.
        val efficiency = if (inBed > 0) asleepSeconds.toDouble() / inBed else null
        return OuraSleepSession(startTs = startTs, endTs = endTs, efficiency = efficiency, stagesJson = stagesJson)
    }
}
