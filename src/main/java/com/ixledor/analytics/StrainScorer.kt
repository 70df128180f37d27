package com.ixledor.analytics

import com.ixledor.data.HrSample
import java.util.Locale
import kotlin.math.exp

/**
 * Strain (Effort, 0..100): the day's cardiovascular load from heart rate, mapped onto a
 * saturating 0..100 scale (shown on 0..21 through UnitFormatter when the user picks that scale).
 */
object StrainScorer {

    /** How each minute's HR becomes load. */
    enum class Method {
        /** Edwards: 1..5 points a minute for each 10 %-of-HRmax zone from 50 %. */
        EDWARDS,
        /** Banister TRIMP: minutes x reserve fraction x the sex-specific exponential weight. */
        BANISTER,
    }

    /** Load that gives about two thirds of the scale. */
    const val LOAD_SCALE = 250.0
    /** Samples further apart than this are not bridged. */
    const val MAX_GAP_S: Long = 60L
    /** A sustained peak must hold this long. */
    const val SUSTAIN_S: Long = 60L

    fun tanakaHRmax(age: Double): Double = 208.0 - 0.7 * age

    fun defaultMaxHR(): Int = 190

    /** Strain of the HR samples, one decimal; null without HR. */
    fun strain(
        hr: List<HrSample>,
        maxHR: Double?,
        restHR: Double,
        method: Method,
        sex: String,
        traceSink: ((String) -> Unit)? = null,
        traceDay: String? = null,
    ): Double? {
        val sorted = hr.filter { it.bpm in 30..220 }.sortedBy { it.ts }
        if (sorted.isEmpty()) return null
        val hrMax = maxHR ?: defaultMaxHR().toDouble()
        val reserve = (hrMax - restHR).coerceAtLeast(1.0)
        var load = 0.0
        for (i in 1 until sorted.size) {
            val dt = sorted[i].ts - sorted[i - 1].ts
            if (dt <= 0 || dt > MAX_GAP_S) continue
            val bpm = sorted[i].bpm.toDouble()
            val minutes = dt / 60.0
            load += when (method) {
                Method.EDWARDS -> minutes * ((bpm / hrMax - 0.5) * 10.0 + 1.0).toInt().coerceIn(0, 5)
                Method.BANISTER -> {
                    val x = ((bpm - restHR) / reserve).coerceIn(0.0, 1.0)
                    val (a, b) = when (sex.lowercase()) {
                        "male" -> 0.64 to 1.92
                        "female" -> 0.86 to 1.67
                        else -> 0.75 to 1.795
                    }
                    minutes * x * a * exp(b * x)
                }
            }
        }
        val strain = Math.rint(100.0 * (1.0 - exp(-load / LOAD_SCALE)) * 10.0) / 10.0
        traceSink?.invoke(
            String.format(Locale.US, "strain day=%s method=%s hrMax=%.0f rest=%.0f load=%.1f strain=%.1f", traceDay ?: "?", method, hrMax, restHR, load, strain),
        )
        return strain
    }

    fun dayCalibrationLine(day: String, maxHR: Double, source: String, tanaka: Double?, observedMax: Double?, restHR: Double): String =
        String.format(
            Locale.US, "strain calibration day=%s hrMax=%.0f source=%s tanaka=%s observedMax=%s rest=%.0f",
            day, maxHR, source, tanaka?.let { String.format(Locale.US, "%.0f", it) } ?: "nil",
            observedMax?.let { String.format(Locale.US, "%.0f", it) } ?: "nil", restHR,
        )

    /** The highest bpm held for [SUSTAIN_S] (the lowest of an unbroken window that long), with the window. */
    private fun peak(hr: List<HrSample>): Pair<Int, Pair<Long, Long>>? {
        val s = hr.filter { it.bpm in 30..220 }.sortedBy { it.ts }
        var best: Pair<Int, Pair<Long, Long>>? = null
        var lo = 0
        for (hi in s.indices) {
            if (hi > 0 && s[hi].ts - s[hi - 1].ts > MAX_GAP_S) lo = hi
            while (lo < hi && s[hi].ts - s[lo + 1].ts >= SUSTAIN_S) lo++
            if (s[hi].ts - s[lo].ts < SUSTAIN_S) continue
            val floor = (lo..hi).minOf { s[it].bpm }
            if (best == null || floor > best.first) best = floor to (s[lo].ts to s[hi].ts)
        }
        return best
    }

    fun sustainedPeak(hr: List<HrSample>): Int? = peak(hr)?.first

    fun sustainedPeakSpan(hr: List<HrSample>): Pair<Long, Long>? = peak(hr)?.second

    fun sustainedPeakField(peak: Int?): String = " sustainedPeak=${peak ?: "nil"}"

    fun sustainedPeakSpanField(span: Pair<Long, Long>?): String =
        " sustainedPeakSpan=${span?.let { "${it.first}-${it.second}" } ?: "nil"}"
}
