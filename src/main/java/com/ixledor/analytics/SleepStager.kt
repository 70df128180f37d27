package com.ixledor.analytics

import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.RespSample
import com.ixledor.data.RrInterval
import kotlin.math.sqrt

/**
 * Sleep detection and staging from one-minute epochs of heart rate, wrist motion and R-R
 * intervals, and the per-session HR, HRV and respiration read from the same streams.
 */
object SleepStager {

    const val EPOCH_S: Long = 60L
    /** Epoch motion (sum of gravity-vector steps, g) below which the wrist counts as still. */
    const val STILL_MOTION_G = 0.1
    /** A sleep epoch's HR lies at most this far above the day's low reference (5th percentile). */
    const val SLEEP_HR_MARGIN_BPM = 12.0
    /** Awake stretches up to this long stay inside one session. */
    const val MAX_WAKE_GAP_S: Long = 15 * 60L
    /** Shortest session kept. */
    const val MIN_SESSION_S: Long = 20 * 60L
    /** HRV window length and the clean beats it needs for an rMSSD. */
    const val HRV_WINDOW_S: Long = 300L
    const val HRV_MIN_BEATS = 120

    val respPlausibleRangeBpm: ClosedFloatingPointRange<Double> = 6.0..30.0
    private val validBpm = 30..220

    /** One HRV window: its start, dominant stage (null without stages), clean beats and rMSSD (null when too few). */
    data class HrvWindow(val startTs: Long, val stage: String?, val cleanBeats: Int, val rmssd: Double?)

    private class Epoch(val ts: Long, val hr: Double?, val motion: Double?, val band: Int?, val off: Boolean) {
        var asleep = false
    }

    /**
     * Sleep sessions found in [hr]: epochs that are still (HR-only when gravity is sparse)
     * with HR near the day's low, or that the band labels asleep, joined across awake gaps
     * up to [MAX_WAKE_GAP_S], broken by wear-off time and missing HR, and kept from
     * [MIN_SESSION_S]. [useV2] also stages from per-epoch R-R variability.
     */
    fun detectSleep(
        hr: List<HrSample>,
        rr: List<RrInterval>,
        resp: List<RespSample>,
        gravity: List<GravitySample>,
        tzOffsetSeconds: Long,
        wristOff: List<Pair<Long, Long>>,
        bandSleepState: List<Pair<Long, Int>>,
        useV2: Boolean,
        traceSink: ((String) -> Unit)? = null,
    ): List<DetectedSleep> {
        val valid = hr.filter { it.bpm in validBpm }.sortedBy { it.ts }
        if (valid.isEmpty()) return emptyList()
        val hrOnly = isGravitySparse(gravity, hr)
        val first = valid.first().ts / EPOCH_S * EPOCH_S
        val n = ((valid.last().ts - first) / EPOCH_S + 1).toInt()
        val hrSum = DoubleArray(n)
        val hrCount = IntArray(n)
        for (h in valid) {
            val i = ((h.ts - first) / EPOCH_S).toInt()
            hrSum[i] += h.bpm.toDouble(); hrCount[i]++
        }
        val motion = if (hrOnly) null else epochMotion(first, n, gravity)
        val bandSorted = bandSleepState.sortedBy { it.first }
        val epochs = (0 until n).map { i ->
            val ts = first + i * EPOCH_S
            Epoch(
                ts,
                if (hrCount[i] > 0) hrSum[i] / hrCount[i] else null,
                motion?.get(i),
                labelAt(bandSorted, ts),
                wristOff.any { ts + EPOCH_S > it.first && ts < it.second },
            )
        }
        val epochHr = epochs.mapNotNull { it.hr }.sorted()
        val lowRef = epochHr[(epochHr.size * 0.05).toInt()]
        for (e in epochs) {
            if (e.off || e.hr == null) continue
            val still = e.motion?.let { it < STILL_MOTION_G } ?: hrOnly
            e.asleep = still && (if (e.band != null) e.band > 0 else e.hr <= lowRef + SLEEP_HR_MARGIN_BPM)
        }
        val rrSorted = rr.sortedBy { it.ts }
        val sessions = ArrayList<DetectedSleep>()
        var i = 0
        while (i < n) {
            if (!epochs[i].asleep) { i++; continue }
            var last = i
            var j = i + 1
            while (j < n) {
                val e = epochs[j]
                if (e.off || e.hr == null) break
                if (e.asleep) last = j
                else if (e.ts - epochs[last].ts > MAX_WAKE_GAP_S) break
                j++
            }
            val start = epochs[i].ts
            val end = epochs[last].ts + EPOCH_S
            if (end - start >= MIN_SESSION_S) {
                val run = epochs.subList(i, last + 1)
                val stages = stage(run, rrSorted, useV2)
                val asleepS = stages.filter { it.stage != "wake" }.sumOf { it.end - it.start }
                sessions.add(
                    DetectedSleep(
                        start, end, asleepS.toDouble() / (end - start), stages,
                        sessionRestingHR(start, end, hr), sessionAvgHRV(start, end, rrSorted), hrOnly,
                    ),
                )
            }
            i = last + 1
        }
        traceSink?.invoke(
            "sleep detect epochs=$n hr=${hr.size} rr=${rr.size} resp=${resp.size} gravity=${gravity.size} " +
                "hrOnly=$hrOnly lowRef=${Math.round(lowRef)} tz=$tzOffsetSeconds v2=$useV2 sessions=${sessions.size}",
        )
        return sessions
    }

    /** Sum of gravity-vector steps inside each of [n] epochs from [first]. */
    private fun epochMotion(first: Long, n: Int, gravity: List<GravitySample>): DoubleArray {
        val out = DoubleArray(n)
        var prev: GravitySample? = null
        for (g in gravity.sortedBy { it.ts }) {
            val p = prev
            prev = g
            if (p == null || g.ts - p.ts > EPOCH_S) continue
            val i = ((g.ts - first) / EPOCH_S).toInt()
            if (i !in 0 until n) continue
            val dx = (g.x - p.x).toDouble(); val dy = (g.y - p.y).toDouble(); val dz = (g.z - p.z).toDouble()
            out[i] += sqrt(dx * dx + dy * dy + dz * dz)
        }
        return out
    }

    /** The band label in force at [ts]: the last one at or before it, within ten minutes. */
    private fun labelAt(sorted: List<Pair<Long, Int>>, ts: Long): Int? {
        val last = sorted.lastOrNull { it.first <= ts } ?: return null
        return if (ts - last.first <= 600L) last.second else null
    }

    /**
     * Stages a run of epochs: awake epochs are wake; asleep ones are deep in the lowest
     * quarter of the session's HR range, REM in its top 40 %, light otherwise. With [useV2]
     * an epoch whose R-R variability is in the session's top quarter is REM unless its HR
     * is in the lowest quarter, and deep also needs variability at least the session median.
     */
    private fun stage(run: List<Epoch>, rr: List<RrInterval>, useV2: Boolean): List<StageSegment> {
        val sleepHr = run.filter { it.asleep }.mapNotNull { it.hr }.sorted()
        val lo = sleepHr[(sleepHr.size * 0.1).toInt()]
        val hi = sleepHr[(sleepHr.size * 0.9).toInt().coerceAtMost(sleepHr.size - 1)]
        val span = (hi - lo).coerceAtLeast(1.0)
        val variability: Map<Long, Double> = if (!useV2) emptyMap() else {
            val start = run.first().ts
            rr.filter { it.ts >= start && it.ts < run.last().ts + EPOCH_S }.groupBy { it.ts / EPOCH_S * EPOCH_S }
                .mapNotNull { (ts, beats) ->
                    val clean = HrvAnalyzer.cleanRR(beats.map { it.rrMs.toDouble() })
                    if (clean.size < 20) null else ts to HrvAnalyzer.rmssdRaw(clean)
                }.toMap()
        }
        val vSorted = variability.values.sorted()
        val vMedian = if (vSorted.isEmpty()) 0.0 else vSorted[vSorted.size / 2]
        val vTop = if (vSorted.isEmpty()) Double.MAX_VALUE else vSorted[(vSorted.size * 0.75).toInt()]
        val labels = run.map { e ->
            if (!e.asleep) return@map "wake"
            val rel = ((e.hr ?: hi) - lo) / span
            val v = variability[e.ts]
            when {
                rel < 0.25 && (v == null || v >= vMedian) -> "deep"
                rel > 0.6 -> "rem"
                v != null && v >= vTop -> "rem"
                else -> "light"
            }
        }
        val out = ArrayList<StageSegment>()
        for ((k, e) in run.withIndex()) {
            val prev = out.lastOrNull()
            if (prev != null && prev.stage == labels[k] && prev.end == e.ts) out[out.size - 1] = prev.copy(end = e.ts + EPOCH_S)
            else out.add(StageSegment(e.ts, e.ts + EPOCH_S, labels[k]))
        }
        return out
    }

    /** Hypnogram figures of one session (seconds; stage minutes and shares of sleep time). */
    fun hypnogramMetrics(s: DetectedSleep): HypnogramMetrics {
        val tib = (s.end - s.start).toDouble()
        val segs = s.stages.filter { it.end > it.start }.sortedBy { it.start }
        fun secs(stage: String) = segs.filter { it.stage == stage }.sumOf { (it.end - it.start).toDouble() }
        val deep = secs("deep"); val rem = secs("rem"); val light = secs("light")
        val sleepSegs = segs.filter { it.stage != "wake" }
        val tst = if (segs.isEmpty()) s.efficiency * tib else deep + rem + light
        val onset = sleepSegs.firstOrNull()?.start ?: s.start
        val sleepEnd = sleepSegs.lastOrNull()?.end ?: s.end
        val spt = (sleepEnd - onset).toDouble()
        val wakeInSpt = segs.filter { it.stage == "wake" && it.start >= onset && it.end <= sleepEnd }
        val remLatency = segs.firstOrNull { it.stage == "rem" }?.let { (it.start - onset).toDouble() } ?: 0.0
        fun pct(v: Double) = if (tst > 0.0) v / tst * 100.0 else 0.0
        return HypnogramMetrics(
            tib, tst, spt, (onset - s.start).toDouble(), remLatency,
            wakeInSpt.sumOf { (it.end - it.start).toDouble() },
            if (tib > 0.0) tst / tib else 0.0, wakeInSpt.size,
            deep / 60.0, rem / 60.0, light / 60.0, pct(deep), pct(rem), pct(light),
        )
    }

    /** Resting HR of a session: the lowest five-minute mean HR, from at least 30 valid samples. */
    fun sessionRestingHR(start: Long, end: Long, hr: List<HrSample>): Int? {
        val inside = hr.filter { it.ts >= start && it.ts < end && it.bpm in validBpm }
        if (inside.size < PrimarySessionRestingHR.DEFAULT_MIN_VALID_SAMPLES) return null
        return inside.groupBy { it.ts / 300L }.values.minOf { w -> w.sumOf { it.bpm }.toDouble() / w.size }.let { Math.round(it).toInt() }
    }

    /** Mean rMSSD of the session's HRV windows; null when none has enough beats or the R-R stream is over-counted. */
    fun sessionAvgHRV(start: Long, end: Long, rr: List<RrInterval>): Double? {
        if (sessionHrvOverCounted(start, end, rr)) return null
        val v = sessionHrvWindows(start, end, rr, emptyList()).mapNotNull { it.rmssd }
        return if (v.isEmpty()) null else v.average()
    }

    /** Whether the session's beats add up to over 1.2 times its duration (duplicated R-R rows). */
    fun sessionHrvOverCounted(start: Long, end: Long, rr: List<RrInterval>): Boolean {
        if (end <= start) return false
        val beatMs = rr.filter { it.ts >= start && it.ts < end }.sumOf { it.rrMs.toDouble() }
        return beatMs > (end - start) * 1000.0 * 1.2
    }

    /** Consecutive [HRV_WINDOW_S] windows over the session, each with its dominant stage among [stages]. */
    fun sessionHrvWindows(start: Long, end: Long, rr: List<RrInterval>, stages: List<StageSegment>): List<HrvWindow> {
        val inside = rr.filter { it.ts >= start && it.ts < end }
        val byWindow = inside.groupBy { (it.ts - start) / HRV_WINDOW_S }
        val out = ArrayList<HrvWindow>()
        var w = start
        while (w < end) {
            val wEnd = minOf(end, w + HRV_WINDOW_S)
            val clean = HrvAnalyzer.cleanRR(byWindow[(w - start) / HRV_WINDOW_S].orEmpty().map { it.rrMs.toDouble() })
            val stage = stages.groupBy { it.stage }
                .mapValues { (_, segs) -> segs.sumOf { maxOf(0L, minOf(wEnd, it.end) - maxOf(w, it.start)) } }
                .filterValues { it > 0 }.maxByOrNull { it.value }?.key
            out.add(HrvWindow(w, stage, clean.size, if (clean.size >= HRV_MIN_BEATS) HrvAnalyzer.rmssdRaw(clean) else null))
            w = wEnd
        }
        return out
    }

    /** The last unbroken run of deep windows. */
    fun lastDeepRun(windows: List<HrvWindow>): List<HrvWindow> {
        val end = windows.indexOfLast { it.stage == "deep" }
        if (end < 0) return emptyList()
        var start = end
        while (start > 0 && windows[start - 1].stage == "deep") start--
        return windows.subList(start, end + 1)
    }

    /**
     * Breaths per minute from respiratory sinus arrhythmia: the clean R-R series is
     * detrended with a 9-beat moving mean, smoothed over 3 beats, and each upward zero
     * crossing counted as one breath. NaN with fewer than [HRV_MIN_BEATS] clean beats.
     */
    fun respRateFromRR(rr: List<RrInterval>, start: Long, end: Long): Double {
        val clean = HrvAnalyzer.cleanRR(rr.filter { it.ts >= start && it.ts < end }.sortedBy { it.ts }.map { it.rrMs.toDouble() })
        if (clean.size < HRV_MIN_BEATS) return Double.NaN
        val detrended = (4 until clean.size - 4).map { k -> clean[k] - clean.subList(k - 4, k + 5).average() }
        val smooth = (1 until detrended.size - 1).map { k -> (detrended[k - 1] + detrended[k] + detrended[k + 1]) / 3.0 }
        var breaths = 0
        for (k in 1 until smooth.size) if (smooth[k - 1] < 0.0 && smooth[k] >= 0.0) breaths++
        val minutes = clean.sum() / 60000.0
        return if (minutes > 0.0) breaths / minutes else Double.NaN
    }

    /** Whether gravity covers under half of the minutes that HR covers. */
    fun isGravitySparse(gravity: List<GravitySample>, hr: List<HrSample>): Boolean {
        if (hr.isEmpty()) return false
        val hrMinutes = hr.mapTo(HashSet()) { it.ts / 60L }
        val gMinutes = gravity.mapTo(HashSet()) { it.ts / 60L }
        return gMinutes.count { it in hrMinutes } * 2 < hrMinutes.size
    }

    /** Motion of each epoch of the session; empty when no gravity falls inside it. */
    fun sessionEpochMotion(start: Long, end: Long, gravity: List<GravitySample>): List<Double> {
        val inside = gravity.filter { it.ts >= start && it.ts < end }
        if (inside.isEmpty()) return emptyList()
        val n = ((end - start + EPOCH_S - 1) / EPOCH_S).toInt()
        return epochMotion(start, n, inside).toList()
    }

    /** The band label in force at each epoch of the session (-1 where none); empty when no label falls inside it. */
    fun sessionEpochSleepState(start: Long, end: Long, bandSleepState: List<Pair<Long, Int>>): List<Int> {
        val sorted = bandSleepState.sortedBy { it.first }
        if (sorted.none { it.first in start until end }) return emptyList()
        val n = ((end - start + EPOCH_S - 1) / EPOCH_S).toInt()
        return (0 until n).map { labelAt(sorted, start + it * EPOCH_S) ?: -1 }
    }
}
