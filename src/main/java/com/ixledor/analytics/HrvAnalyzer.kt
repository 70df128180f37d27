package com.ixledor.analytics

import com.ixledor.data.RrInterval
import kotlin.math.abs
import kotlin.math.sqrt

/** Beat-to-beat (R-R) cleaning and time-domain HRV. */
object HrvAnalyzer {

    /** One finished HRV capture: rMSSD (ms) over the clean beats. */
    data class HrvResult(val rmssd: Double, val beats: Int)

    /** Plausible R-R range in ms (200..30 bpm). */
    val RR_PLAUSIBLE_MS = 300.0..2000.0

    /** Largest change from the previous kept beat still taken as a normal beat. */
    const val MAX_BEAT_CHANGE = 0.2

    /** Median; 0.0 for an empty list. */
    fun median(values: List<Double>): Double {
        if (values.isEmpty()) return 0.0
        val s = values.sorted()
        val m = s.size / 2
        return if (s.size % 2 == 1) s[m] else (s[m - 1] + s[m]) / 2.0
    }

    /** Drops implausible intervals and beats more than [MAX_BEAT_CHANGE] away from the previous kept beat. */
    fun cleanRR(rr: List<Double>): List<Double> {
        val out = ArrayList<Double>(rr.size)
        for (v in rr) {
            if (v !in RR_PLAUSIBLE_MS) continue
            val prev = out.lastOrNull()
            if (prev != null && abs(v - prev) > MAX_BEAT_CHANGE * prev) continue
            out.add(v)
        }
        return out
    }

    /** rMSSD (ms) of successive differences, uncleaned; 0.0 with fewer than two intervals. */
    fun rmssdRaw(rr: List<Double>): Double {
        if (rr.size < 2) return 0.0
        var sum = 0.0
        for (i in 1 until rr.size) {
            val d = rr[i] - rr[i - 1]
            sum += d * d
        }
        return sqrt(sum / (rr.size - 1))
    }

    /** SDNN index: mean of the SDNN of each [windowS]-second window with at least 30 clean beats; null when none. */
    fun sdnnIndex(rr: List<RrInterval>, windowS: Int): Double? {
        if (rr.isEmpty() || windowS <= 0) return null
        val sdnns = rr.sortedBy { it.ts }.groupBy { it.ts / windowS }.values.mapNotNull { w ->
            val clean = cleanRR(w.map { it.rrMs.toDouble() })
            if (clean.size < 30) null else {
                val mean = clean.average()
                sqrt(clean.sumOf { (it - mean) * (it - mean) } / (clean.size - 1))
            }
        }
        return if (sdnns.isEmpty()) null else sdnns.average()
    }
}
