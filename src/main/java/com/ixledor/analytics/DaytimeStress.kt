package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.RrInterval
import kotlin.math.sqrt

/**
 * Daytime stress on the 0..3 scale, in [BIN_S] bins: heart rate above the resting reference and
 * HRV (rMSSD) below the reference, half each. Bins where the wrist moves as in exercise are masked
 * rather than scored, since their heart rate says nothing about stress.
 */
object DaytimeStress {

    const val BIN_S = 15 * 60L
    /** Heart-rate samples a bin needs to be scored. */
    const val MIN_HR_SAMPLES = 30
    /** Clean beats a bin needs before its rMSSD counts. */
    const val MIN_BEATS = 30
    /** Heart rate this far above resting (as a share of resting) is full stress on its half. */
    const val HR_RISE_FULL = 0.4
    /** Mean gravity step per sample (g) from which a bin counts as activity. */
    const val ACTIVITY_MOTION_G = 0.05
    const val MAX_LEVEL = 3.0

    /** The references a day is scored against: the population's or the user's own nights. */
    data class Mode(val restingHr: Double, val rmssdMs: Double) {
        companion object {
            val POPULATION = Mode(restingHr = 60.0, rmssdMs = 40.0)
        }
    }

    /** One bin from [startTs]: its level (null when unscored) and whether activity masked it. */
    data class Point(val startTs: Long, val level: Double?, val maskedForActivity: Boolean)

    /** The day's bins and how many local clock hours had a bin masked for activity. */
    data class Result(val timeline: List<Point>, val activityMaskedHours: Int) {
        companion object {
            val EMPTY = Result(emptyList(), 0)
        }
    }

    /**
     * Scores [hr] in bins, with [rr] for HRV and [gravity] for motion; [tzOffsetS] places the
     * masked bins in local hours. With [maskActivity] off, moving bins are scored like the rest.
     */
    fun analyze(
        hr: List<HrSample>,
        rr: List<RrInterval>,
        gravity: List<GravitySample>,
        tzOffsetS: Long,
        mode: Mode,
        maskActivity: Boolean,
    ): Result {
        if (hr.isEmpty()) return Result.EMPTY
        val hrBins = hr.filter { it.bpm in 30..220 }.groupBy { Math.floorDiv(it.ts, BIN_S) }
        val rrBins = rr.sortedBy { it.ts }.groupBy { Math.floorDiv(it.ts, BIN_S) }
        val gBins = gravity.sortedBy { it.ts }.groupBy { Math.floorDiv(it.ts, BIN_S) }
        val timeline = hrBins.keys.sorted().map { bin ->
            val start = bin * BIN_S
            val bpm = hrBins.getValue(bin)
            val moving = maskActivity && (motion(gBins[bin].orEmpty()) ?: 0.0) >= ACTIVITY_MOTION_G
            val level = if (moving || bpm.size < MIN_HR_SAMPLES) null else level(bpm, rrBins[bin].orEmpty(), mode)
            Point(start, level, moving)
        }
        val maskedHours = timeline.filter { it.maskedForActivity }
            .map { Math.floorDiv(it.startTs + tzOffsetS, 3600L) }.distinct().size
        return Result(timeline, maskedHours)
    }

    private fun level(bpm: List<HrSample>, rr: List<RrInterval>, mode: Mode): Double {
        val mean = bpm.sumOf { it.bpm }.toDouble() / bpm.size
        val hrPart = ((mean - mode.restingHr) / (HR_RISE_FULL * mode.restingHr)).coerceIn(0.0, 1.0)
        val clean = HrvAnalyzer.cleanRR(rr.map { it.rrMs.toDouble() })
        // Without enough beats the heart rate carries the whole score.
        val part = if (clean.size < MIN_BEATS) hrPart else {
            val hrvPart = (1.0 - HrvAnalyzer.rmssdRaw(clean) / mode.rmssdMs).coerceIn(0.0, 1.0)
            (hrPart + hrvPart) / 2.0
        }
        return MAX_LEVEL * part
    }

    /** Mean gravity-vector step between consecutive samples; null without two. */
    internal fun motion(g: List<GravitySample>): Double? {
        if (g.size < 2) return null
        return (1 until g.size).sumOf { i ->
            val dx = g[i].x - g[i - 1].x
            val dy = g[i].y - g[i - 1].y
            val dz = g[i].z - g[i - 1].z
            sqrt(dx * dx + dy * dy + dz * dz)
        } / (g.size - 1)
    }
}
