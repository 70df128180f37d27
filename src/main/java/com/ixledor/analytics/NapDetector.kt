package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import kotlin.math.sqrt

/**
 * Finds a nap in a stretch of samples: the longest run of minutes in which the wrist is still
 * (gravity moves less than [NapConfig.stillThresholdG] within the minute) and the smoothed heart
 * rate sits at least [NapConfig.hrSettleMarginBpm] below the stretch's median, lasting between
 * [NapConfig.minNapMinutes] and [NapConfig.maxNapMinutes]. Longer runs are a night, not a nap.
 */
object NapDetector {

    /** [gravity] is in g. */
    fun detect(hr: List<HrSample>, gravity: List<GravitySample>, config: NapConfig): NapDecision {
        if (!config.enabled) return NapDecision(NapVerdict.DISABLED, null)
        val hrByMinute = hr.groupBy { it.ts / 60 }.mapValues { (_, v) -> v.map { it.bpm }.average() }
        if (hrByMinute.isEmpty()) return NapDecision(NapVerdict.NONE, null)
        val half = (config.smoothWindowSeconds / 120.0).toLong()
        val smooth = hrByMinute.keys.associateWith { m ->
            (m - half..m + half).mapNotNull { hrByMinute[it] }.average()
        }
        val median = smooth.values.sorted()[smooth.size / 2]
        val motionByMinute = gravity.sortedBy { it.ts }.zipWithNext { a, b ->
            b.ts / 60 to sqrt((b.x - a.x) * (b.x - a.x) + (b.y - a.y) * (b.y - a.y) + (b.z - a.z) * (b.z - a.z))
        }.groupBy({ it.first }, { it.second }).mapValues { (_, v) -> v.max() }
        fun napMinute(m: Long): Boolean {
            val motion = motionByMinute[m] ?: return false
            val bpm = smooth[m] ?: return false
            return motion < config.stillThresholdG && bpm <= median - config.hrSettleMarginBpm
        }
        var best: LongRange? = null
        var runStart: Long? = null
        val minutes = smooth.keys.sorted()
        for (m in minutes.first()..minutes.last() + 1) {
            if (napMinute(m)) {
                if (runStart == null) runStart = m
            } else if (runStart != null) {
                val run = runStart until m
                val length = m - runStart
                if (length in config.minNapMinutes..config.maxNapMinutes && length > (best?.count() ?: 0)) best = run
                runStart = null
            }
        }
        val run = best ?: return NapDecision(NapVerdict.NONE, null)
        val meanHr = run.mapNotNull { hrByMinute[it] }.average()
        // Confidence grows with how far the heart rate fell below the margin, full at twice it.
        val confidence = ((median - meanHr) / (2.0 * config.hrSettleMarginBpm)).coerceIn(0.0, 1.0)
        return NapDecision(
            NapVerdict.NAP,
            NapCandidate(run.first * 60, (run.last + 1) * 60, Math.round(meanHr).toInt(), confidence),
        )
    }
}
