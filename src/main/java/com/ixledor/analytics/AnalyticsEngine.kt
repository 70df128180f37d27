package com.ixledor.analytics

import com.ixledor.data.DailyMetric
import com.ixledor.data.EventRow
import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.OuraRespScale
import com.ixledor.data.RespSample
import com.ixledor.data.RrInterval
import com.ixledor.data.SkinTempSample
import com.ixledor.data.SleepSession
import com.ixledor.data.Spo2Sample
import com.ixledor.data.StepSample
import com.ixledor.data.V18AuxRow
import com.ixledor.protocol.DeviceFamily
import com.ixledor.protocol.skinTempCelsius

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import org.json.JSONArray
import org.json.JSONObject

/**
 * Derives one day's metrics from raw decoded data: sleep detection, main-night
 * stage totals, Recovery / Strain / Rest scoring, workouts, steps and calories.
 */
object AnalyticsEngine {

    const val DEFAULT_OURA_WORN_TOLERANCE_SEC: Long = 5L
    private const val MIN_SKIN_TEMP_SAMPLES_INLINE = 300
    private const val SKIN_TEMP_MAX_C = 42.0
    private const val SKIN_TEMP_MIN_C = 28.0

    // MARK: - Public API

    /**
     * Slice one day out of an already-fetched multi-day pool instead of running a
     * fresh per-day read: return the elements whose timestamp falls in
     * [[dayLo], [dayHi]] when the pool's window covers the day and the pool holds
     * fewer than [limit] rows, else null (the caller falls back to its own per-day
     * read).
     */
    fun <T> daySliceFromNight(
        night: List<T>,
        nightLo: Long,
        nightHi: Long,
        dayLo: Long,
        dayHi: Long,
        limit: Int = 200_000,
        ts: (T) -> Long,
    ): List<T>? {
        // Both pool bounds must enclose the day. A pool of limit rows or more always yields null,
        // so the caller reads the day itself.
        val covers = dayLo >= nightLo && dayHi <= nightHi
        if (!covers || night.size >= limit) return null
        // Both day bounds are inclusive, so a row exactly at dayHi is kept.
        return night.filter { ts(it) in dayLo..dayHi }
    }

    /**
     * The wear-off windows up to [windowEnd], pairing each WRIST_OFF with the next
     * WRIST_ON. A window still open at [windowEnd] is closed at the first sustained
     * HR after the last take-off ([WristWearRecovery.firstSustainedHR]), or at
     * [windowEnd] when there is none. [hr] defaults empty.
     */
    fun offWristIntervals(
        events: List<EventRow>,
        windowEnd: Long,
        hr: List<HrSample> = emptyList(),
    ): List<Pair<Long, Long>> {
        // Matching is by prefix, so any kind starting with WRIST_OFF or WRIST_ON counts. Sorting
        // makes the pairing follow time order.
        val off = events.filter { it.kind.startsWith("WRIST_OFF") || it.kind.startsWith("WRIST_ON") }.sortedBy { it.ts }
        val intervals = mutableListOf<Pair<Long, Long>>()
        var offStart: Long? = null
        var lastOff: Long? = null
        for (e in off) {
            // Events after windowEnd are skipped. Only take-offs up to windowEnd can open a
            // window.
            if (e.ts > windowEnd) continue
            if (e.kind.startsWith("WRIST_OFF")) {
                // Repeated WRIST_OFF events keep the earliest as the window start. Only lastOff
                // moves forward.
                if (offStart == null) offStart = e.ts
                lastOff = e.ts
            } else {
                val s = offStart
                // A WRIST_ON with no open take-off is ignored. An ON at or before the start adds
                // nothing but still closes the window.
                if (s != null && e.ts > s) intervals.add(s to e.ts)
                offStart = null
            }
        }
        val s = offStart
        if (s != null && windowEnd > s) {
            // The recovery search starts at the last WRIST_OFF, not the first, while the window
            // itself starts at the first. Example: OFF at 100, OFF at 200, no ON, windowEnd 1000,
            // sustained HR from 500 gives the window (100, 500).
            val recovery = WristWearRecovery.firstSustainedHR(hr, lastOff ?: s, windowEnd)
            val end = recovery ?: windowEnd
            if (end > s) intervals.add(s to end)
        }
        return intervals
    }

    /**
     * The fixed UTC zone and root locale keep the string independent of the device's zone and
     * locale.
     */
    private val isoDay = DateTimeFormatter.ofPattern("yyyy-MM-dd")
        .withZone(ZoneOffset.UTC)
        .withLocale(Locale.ROOT)

    /** UTC calendar day string ("YYYY-MM-DD") for a second epoch. */
    fun dayString(ts: Long): String =
        isoDay.format(Instant.ofEpochSecond(ts))

    /** Calendar-day string for a UTC epoch shifted by the given offset. */
    fun dayString(ts: Long, offsetSec: Long): String = dayString(ts + offsetSec)

    /** UTC epoch for the start of a day string ("YYYY-MM-DD"); 0 when it does not parse. */
    fun dayStartUtcSeconds(day: String): Long = try {
        // A bad key yields 0, so analyzeDay then windows the epoch's first day instead of failing.
        LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toEpochSecond()
    } catch (_: Throwable) {
        0L
    }

    /** Compact JSON encoding of sleep stages for SleepSession.stagesJSON. */
    fun encodeStages(stages: List<StageSegment>): String? = try {
        // Sorted keys via fixed field order, no whitespace.
        buildString {
            append('[')
            stages.forEachIndexed { i, s ->
                if (i > 0) append(',')
                append("{\"end\":").append(s.end)
                // quote escapes the stage text, so quotes or control characters in it cannot break
                // the array.
                append(",\"stage\":").append(JSONObject.quote(s.stage))
                append(",\"start\":").append(s.start)
                append('}')
            }
            append(']')
        }
    } catch (_: Throwable) {
        null
    }

    /** Decode a stagesJSON blob back to segments, skipping malformed entries. */
    fun decodeStages(json: String?): List<StageSegment> {
        if (json == null) return emptyList()
        return try {
            val arr = JSONArray(json)
            val out = ArrayList<StageSegment>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                if (!o.has("start") || !o.has("end")) continue
                val stage = o.optString("stage", "")
                if (stage.isEmpty()) continue
                // A start or end that is present but not numeric throws here. The catch below then
                // returns an empty list for the whole blob, not just without this entry.
                out.add(StageSegment(o.getLong("start"), o.getLong("end"), stage))
            }
            out
        } catch (_: Throwable) {
            emptyList()
        }
    }

    /**
     * Build a [DetectedSleep] from a stored [SleepSession]. Returns null when the
     * session carries no decodable stage segments. A missing efficiency is derived
     * from the stage minutes (asleep / in-bed), else 0.
     */
    fun sleepSessionFromProvided(c: SleepSession): DetectedSleep? {
        val segs = decodeStages(c.stagesJSON)
        // Sessions whose stages do not decode are skipped entirely.
        if (segs.isEmpty()) return null
        // A stored efficiency wins. Otherwise, for example, asleep 420 and inBed 480 give 0.875.
        val efficiency = c.efficiency ?: run {
            val t = SleepStageTotals.minutes(c.stagesJSON)
            if (t == null || t.inBed <= 0.0) 0.0 else t.asleep / t.inBed
        }
        return DetectedSleep(
            start = c.effectiveStartTs,
            end = c.endTs,
            efficiency = efficiency,
            stages = segs,
            restingHR = c.restingHr,
            avgHRV = c.avgHrv,
        )
    }

    /** The vendor respiratory track must span at least this many seconds inside the
     *  sessions before its breaths/min median is accepted. */
    const val VENDOR_RESP_MIN_SPAN_S: Long = 60 * 60

    /**
     * Vendor-track respiratory rate (breaths/min) for one day, or null to fall back
     * to the R-R derivation. Rows are filtered to those inside [sessions]; they must
     * span at least [VENDOR_RESP_MIN_SPAN_S], are converted with
     * [OuraRespScale.breathsPerMin], and their median is kept only when it lies in
     * [SleepStager.respPlausibleRangeBpm].
     */
    fun vendorRespRateBpm(rows: List<RespSample>, sessions: List<Pair<Long, Long>>): Double? {
        if (rows.isEmpty() || sessions.isEmpty()) return null
        // Session bounds are inclusive at both ends.
        val inWindow = rows.filter { r -> sessions.any { r.ts in it.first..it.second } }
        val first = inWindow.minOfOrNull { it.ts } ?: return null
        val last = inWindow.maxOfOrNull { it.ts } ?: return null
        // The span runs from the first to the last kept row across all sessions together, not per
        // session. Two rows 5400 s apart pass the 3600 s check with nothing in between.
        if (last - first < VENDOR_RESP_MIN_SPAN_S) return null
        val rate = HrvAnalyzer.median(inWindow.map { OuraRespScale.breathsPerMin(it.raw) })
        return if (rate in SleepStager.respPlausibleRangeBpm) rate else null
    }

    // MARK: - analyzeDay

    /**
     * Run the full analytics pipeline for one day.
     *
     * @param day            ISO-day key being analyzed.
     * @param hr             HR rows used for sleep detection and recovery; also used
     *                       for strain, workouts and calories when [dayHr] is null.
     * @param dayHr          Optional separate HR set for strain, workouts, calories
     *                       and the sleep-onset trace.
     * @param daySteps       Optional separate step set; when null, [steps] is used.
     * @param dayGravity     Optional separate gravity set for workout detection; when
     *                       null, [gravity] is used.
     * @param providedSleep  Stored night sessions; detected sessions overlapping one
     *                       of them are dropped in its favour.
     * @param traceSink      Receives sleep-detection and sleep-score trace lines.
     */
    fun analyzeDay(
        day: String,
        strainDiag: ((String) -> Unit)? = null,
        hr: List<HrSample> = emptyList(),
        rr: List<RrInterval> = emptyList(),
        resp: List<RespSample> = emptyList(),
        vendorResp: List<RespSample> = emptyList(),
        gravity: List<GravitySample> = emptyList(),
        steps: List<StepSample> = emptyList(),
        dayHr: List<HrSample>? = null,
        daySteps: List<StepSample>? = null,
        dayGravity: List<GravitySample>? = null,
        skinTemp: List<SkinTempSample> = emptyList(),
        skinTempFamily: DeviceFamily = DeviceFamily.WHOOP5,
        skinTempAnchorRaw: Double? = null,
        skinTempWornToleranceSec: Long = 0L,
        spo2: List<Spo2Sample> = emptyList(),
        profile: UserProfile,
        baselines: ProfileBaselines = ProfileBaselines(),
        maxHROverride: Double? = null,
        tzOffsetSeconds: Long = 0L,
        wristOff: List<Pair<Long, Long>> = emptyList(),
        sleepNeedHours: Double? = null,
        sleepConsistency: Double? = null,
        /** User's habitual mid-sleep, passed to the main-night grouping. */
        habitualMidsleepSec: Long? = null,
        /** Band on-device sleep labels [(epochStartSec, label)]. */
        bandSleepState: List<Pair<Long, Int>> = emptyList(),
        useSleepStagerV2: Boolean = false,
        /** When true, detected sessions are refined by [WakeMotionRefinement]. */
        useMotionAwareWake: Boolean = false,
        /** Stored night sessions; missing resting HR / HRV is filled from this day's streams. */
        providedSleep: List<DetectedSleep> = emptyList(),
        traceSink: ((String) -> Unit)? = null,
        /** Receives the HRV night-summary line (and per-window lines when [hrvWindowDetail]). */
        hrvTraceSink: ((String) -> Unit)? = null,
        /** Whether [hrvTraceSink] also receives one "hrv window" line per HRV window. */
        hrvWindowDetail: Boolean = false,
        /** When true, day HRV is the arithmetic mean of every deep-window rMSSD. */
        deepHrvWindow: Boolean = false,
        effortMethod: StrainScorer.Method = StrainScorer.Method.EDWARDS,
    ): DayResult {
        val dayStartUtc = dayStartUtcSeconds(day)
        val dayEndUtc = dayStartUtc + 86400

        // Whether a UTC timestamp falls in this day once shifted to local time.
        fun tsInDay(ts: Long): Boolean =
            ts + tzOffsetSeconds >= dayStartUtc && ts + tzOffsetSeconds < dayEndUtc

        fun meanMs(ws: List<SleepStager.HrvWindow>): String {
            val v = ws.mapNotNull { it.rmssd }
            return if (v.isEmpty()) "nil" else "${round2(v.sum() / v.size)}ms"
        }

        // 1. Sleep detection with the full signal set.
        val detectedSleep = SleepStager.detectSleep(
            hr,
            rr,
            resp,
            gravity,
            tzOffsetSeconds,
            wristOff,
            bandSleepState,
            useSleepStagerV2,
            traceSink = traceSink,
        )

        // 1b. Motion-aware wake refinement.
        val refined = if (useMotionAwareWake) {
            detectedSleep.map { WakeMotionRefinement.refine(it, gravity, steps) }
        } else {
            detectedSleep
        }

        // 1c. Union with the provided sessions: detected sessions overlapping a
        //     provided one are dropped, the provided ones are kept.
        val detected = if (providedSleep.isEmpty()) {
            refined
        } else {
            // Fill missing resting HR / HRV of provided sessions from this day's streams.
            val rrChronological = rr.sortedBy { it.ts }
            val enrichedProvided = providedSleep.map { provided ->
                if (provided.restingHR != null && provided.avgHRV != null) {
                    provided
                } else {
                    val restingHR = provided.restingHR
                        ?: SleepStager.sessionRestingHR(provided.start, provided.end, hr)
                    val avgHRV = provided.avgHRV ?: SleepStager.sessionAvgHRV(
                        provided.start,
                        provided.end,
                        rrChronological,
                    )
                    provided.copy(restingHR = restingHR, avgHRV = avgHRV)
                }
            }
            // The overlap test is strict, so a detected session that only touches a provided one
            // end-to-start is kept. Provided sessions are appended after the detected ones, so the
            // list is not in time order.
            refined.filter { d -> enrichedProvided.none { p -> p.start < d.end && d.start < p.end } } + enrichedProvided
        }

        // 2. Sessions whose end lands in this day window.
        val matched = detected.filter { tsInDay(it.end) }

        // 3. Day aggregates over the main night group only.
        val totals = SleepStageTotals
        val mainGroupIdx = totals.mainNightGroupIndices(
            matched.map { SleepStageTotals.NightBlock(it.start, it.end) },
            tzOffsetSeconds,
            habitualMidsleepSec,
        ) ?: emptyList()
        val mainGroup = mainGroupIdx.map { matched[it] }

        var deep = 0.0; var rem = 0.0; var light = 0.0; var asleep = 0.0; var inBed = 0.0
        var effWeighted = 0.0; var disturbances = 0
        // Stage coverage of the main night, summed in exact seconds.
        var coveredS = 0.0
        var spanS = 0.0
        for (s in mainGroup) {
            val m = SleepStager.hypnogramMetrics(s)
            val inBedFrag = (s.end - s.start).toDouble()
            inBed += inBedFrag
            // deep, rem, light, asleep and inBed are all in seconds here. DailyMetric divides by
            // 60, so deepMin 90 becomes 5400 s and is reported as 90.0.
            effWeighted += s.efficiency * inBedFrag  // duration-weighted
            // Coverage span is the full session interval, so uncovered time lowers
            // the coverage fraction.
            spanS += inBedFrag
            for (seg in s.stages) {
                // Segments of zero or negative length add no coverage.
                if (seg.end > seg.start) coveredS += (seg.end - seg.start).toDouble()
            }
            deep += m.deepMin * 60.0; rem += m.remMin * 60.0; light += m.lightMin * 60.0
            asleep += m.tstS; disturbances += m.disturbances
        }
        // Awake time between fragments of the main night counts as in-bed and as
        // one disturbance.
        val gapAwakeS = totals.interFragmentAwakeSeconds(mainGroup.map { it.start to it.end })
        if (gapAwakeS > 0.0) {
            // Gap time enters in-bed but adds nothing to effWeighted, so gaps lower efficiency.
            // Example: 21600 s at 0.9 plus 3600 s at 0.6 gives 21600/25200 ≈ 0.857, and a 1800 s
            // gap drops it to 21600/27000 = 0.8.
            inBed += gapAwakeS
            // One disturbance is added for all gaps together, however many fragments there are.
            disturbances += 1
        }
        val efficiency = if (inBed > 0.0) effWeighted / inBed else 0.0
        // Resting HR and HRV come from sessions that are not HR-only, when there are any.
        val physiologySessions = matched.filter { !it.hrOnly }.ifEmpty { matched }
        // Resting HR reads the day's primary (longest) session, preferring the
        // provided session's value when one matches it exactly.
        val primarySession = physiologySessions.maxByOrNull { it.end - it.start }
        // The match is against the unenriched providedSleep. A provided session with no resting HR
        // therefore falls through to the enriched primarySession value.
        val providedPrimaryRestingHR = primarySession?.let { primary ->
            providedSleep.firstOrNull { provided ->
                provided.start == primary.start && provided.end == primary.end
            }?.restingHR
        }
        val restingHR = providedPrimaryRestingHR ?: primarySession?.restingHR
        // Day HRV: either the mean of every deep-window rMSSD, or the
        // duration-weighted mean of the sessions' HRV.
        val avgHRV: Double? = if (deepHrvWindow) {
            val rrChronological = rr.sortedBy { it.ts }
            val deepWindowRmssd = physiologySessions.flatMap { physiologySession ->
                SleepStager.sessionHrvWindows(
                    physiologySession.start,
                    physiologySession.end,
                    rrChronological,
                    physiologySession.stages,
                ).filter { window -> window.stage == "deep" }.mapNotNull { window -> window.rmssd }
            }
            // This is a plain mean over windows, so a session with more deep windows weighs more.
            // Sessions are not duration-weighted on this path.
            if (deepWindowRmssd.isEmpty()) null else deepWindowRmssd.sum() / deepWindowRmssd.size
        } else {
            // When a main-night session without HRV has an over-counted RR stream,
            // only main-night sessions feed the HRV mean.
            val mainNightRefused = mainGroup.any { s ->
                s.avgHRV == null && SleepStager.sessionHrvOverCounted(s.start, s.end, rr)
            }
            val hrvPool = if (mainNightRefused) {
                // Sessions are matched to the main group by exact start and end.
                physiologySessions.filter { p -> mainGroup.any { it.start == p.start && it.end == p.end } }
            } else {
                physiologySessions
            }
            // Weights are session durations in seconds. Example: 50 ms over 21600 s and 30 ms over
            // 7200 s give (1080000 + 216000) / 28800 = 45 ms.
            val hrvPairs = hrvPool.mapNotNull { s -> s.avgHRV?.let { v -> v to (s.end - s.start).toDouble() } }
            if (hrvPairs.isEmpty()) null else {
                val total = hrvPairs.sumOf { it.first * it.second }
                val hrvDurationSum = hrvPairs.sumOf { it.second }
                if (hrvDurationSum > 0.0) total / hrvDurationSum else null
            }
        }

        val avgSDNNWholeNight = HrvAnalyzer.sdnnIndex(
            rr.filter { s -> physiologySessions.any { sess -> s.ts >= sess.start && s.ts < sess.end } },
            300,
        )

        // HRV diagnostics, only when a sink is wired.
        if (hrvTraceSink != null) {
            val hrvRrChronological = rr.sortedBy { it.ts }
            val allWindows = ArrayList<SleepStager.HrvWindow>()
            // Diagnostic windows cover every matched session, HR-only ones included.
            for (s in matched) {
                val ws = SleepStager.sessionHrvWindows(s.start, s.end, hrvRrChronological, s.stages)
                if (hrvWindowDetail) {
                    for (w in ws) {
                        // t is whole minutes from the session start, truncated by integer
                        // division.
                        hrvTraceSink("hrv window t=${(w.startTs - s.start) / 60}min stage=${w.stage} beats=${w.cleanBeats} rmssd=${w.rmssd?.let { "${round2(it)}ms" } ?: "nil"}")
                    }
                }
                allWindows.addAll(ws)
            }
            val withRmssd = allWindows.filter { it.rmssd != null }
            val swsWindows = withRmssd.filter { it.stage == "deep" }
            val lastSws = SleepStager.lastDeepRun(allWindows).filter { it.rmssd != null }
            // Whether the day HRV is missing because a session's average was refused
            // although it has windows with rMSSD.
            val refused = !deepHrvWindow && avgHRV == null && withRmssd.isNotEmpty() &&
                physiologySessions.any { s ->
                    SleepStager.sessionHrvWindows(s.start, s.end, hrvRrChronological, emptyList())
                        .any { it.rmssd != null } &&
                        SleepStager.sessionAvgHRV(s.start, s.end, hrvRrChronological) == null
                }
            hrvTraceSink(
                "hrv nightSummary reported=${avgHRV?.let { "${round2(it)}ms" } ?: "nil"} " +
                    "${if (refused) "refused=overCount " else ""}" +
                    "wholeNight=${meanMs(withRmssd)} " +
                    "deepOnly=${meanMs(swsWindows)} lastSWS=${meanMs(lastSws)} " +
                    "nWin=${withRmssd.size} nDeep=${swsWindows.size}",
            )
        }

        // Respiratory rate: the vendor track when it qualifies, else the median of
        // the per-session R-R derived rates.
        val vendorRate = vendorRespRateBpm(vendorResp, matched.map { it.start to it.end })
        // A qualifying vendor track wins outright. Otherwise NaN or infinite per-session R-R rates
        // are dropped before the median.
        val respRate = vendorRate ?: run {
            val perSession = matched.map { SleepStager.respRateFromRR(rr, it.start, it.end) }
                .filter { it.isFinite() }
            if (perSession.isEmpty()) null else HrvAnalyzer.median(perSession)
        }
        val nightStart = matched.minOfOrNull { it.start }
        val nightEnd = matched.maxOfOrNull { it.end }

        val nightlySkinTempC = wornNightlySkinTempC(
            matched,
            hr,
            skinTemp,
            skinTempFamily,
            skinTempAnchorRaw,
            wornToleranceSec = skinTempWornToleranceSec,
        )
        // Skin-temp deviation, only against a usable baseline.
        val skinTempDevC = nightlySkinTempC?.let { value ->
            val devBaseline = baselines.skinTemp
            // The deviation is rounded to two decimals and is produced only against a usable
            // baseline.
            if (devBaseline != null && devBaseline.usable) {
                round2(Baselines.deviation(value, devBaseline).delta)
            } else null
        }
        val nightlySpo2Raw = nightlySpo2RawMeans(matched, spo2)
        val rest = if (matched.isEmpty()) null else {
            // sleepNeedHours is passed as given, possibly null. The 8.0 default below applies only
            // to the trace line.
            RestScorer.rest(asleep, efficiency, deep, rem, sleepNeedHours, sleepConsistency)
        }
        val gravitySparse = SleepStager.isGravitySparse(gravity, hr)

        if (traceSink != null && matched.isNotEmpty()) {
            if (rest != null) {
                traceSink(
                    RestScorer.subScoreLine(
                        asleep, inBed, efficiency, deep + rem, sleepNeedHours ?: 8.0,
                        sleepConsistency, deep, mainGroup.size, inBed,
                    ),
                )
            }
            traceSink(
                RestScorer.sleepMotionLine(day, gravity.size, hr.size, gravitySparse, useSleepStagerV2, skinTempFamily),
            )
            // Sleep-onset line: median HR in the first 10 minutes after onset
            // against the median HR of the whole series.
            val onsetHr = dayHr ?: hr
            // Onset prefers the main group's earliest start, then any matched start. 0 means none
            // and suppresses the line at the check below.
            val onsetTs = mainGroup.minOfOrNull { it.start } ?: matched.minOfOrNull { it.start } ?: 0L
            val baselineHr = RestScorer.medianBpm(onsetHr.map { it.bpm })
            val hrAtOnset = RestScorer.medianBpm(
                onsetHr.filter { it.ts >= onsetTs && it.ts < onsetTs + 600L }.map { it.bpm },
            )
            if (onsetTs > 0L && baselineHr != null && hrAtOnset != null) {
                traceSink(RestScorer.sleepOnsetLine(onsetTs, hrAtOnset, baselineHr))
            }
        }

        // 4. Recovery needs avgHRV, resting HR and an HRV baseline.
        val hrv = avgHRV
        val rhr = restingHR
        val hrvBaseline = baselines.hrv
        val recovery = if (hrv != null && rhr != null && hrvBaseline != null) {
            RecoveryScorer.recovery(
                hrv, rhr, respRate,
                hrvBaseline,
                baselines.restingHR,
                baselines.resp,
                rest?.let { it / 100.0 },
                skinTempDevC,
            )
        } else null

        // 5. Strain and workouts. Effective HRmax: the override, else Tanaka from age.
        val effectiveMaxHR: Double? = maxHROverride ?: if (profile.age > 0.0) StrainScorer.tanakaHRmax(profile.age) else null
        // The 60 bpm fallback feeds strain and the calibration line only. Workouts and calories
        // get the nullable resting HR.
        val restHR = restingHR?.toDouble() ?: 60.0
        val strain = StrainScorer.strain(dayHr ?: hr, effectiveMaxHR, restHR, effortMethod, profile.sex, traceSink = strainDiag, traceDay = day)
        if (strainDiag != null) {
            // Day calibration line with the sustained-peak fields appended.
            val strainHr = dayHr ?: hr
            strainDiag(
                StrainScorer.dayCalibrationLine(
                    day,
                    effectiveMaxHR ?: StrainScorer.defaultMaxHR().toDouble(),
                    when {
                        maxHROverride != null -> "override"
                        profile.age > 0.0 -> "tanaka"
                        else -> "default"
                    },
                    if (profile.age > 0.0) StrainScorer.tanakaHRmax(profile.age) else null,
                    strainHr.maxOfOrNull { it.bpm }?.toDouble(),
                    restHR,
                ) + StrainScorer.sustainedPeakField(StrainScorer.sustainedPeak(strainHr))
                    + StrainScorer.sustainedPeakSpanField(StrainScorer.sustainedPeakSpan(strainHr)),
            )
        }
        // This stays null unless the detector invokes the callback.
        var detectionFunnel: WorkoutDetector.DetectionFunnel? = null
        val workouts = WorkoutDetector.detect(
            dayHr ?: hr,
            dayGravity ?: gravity,
            restingHR?.toDouble(),
            effectiveMaxHR,
            if (profile.age > 0.0) profile.age else null,
            profile,
            effortMethod,
        ) { detectionFunnel = it }

        // 6. Steps inside the day window, scaled by ticks per step (floored at 0.5).
        val stepsInDay = (daySteps ?: steps).filter { tsInDay(it.ts) }
        // The divisor is floored at 0.5, so it is never zero or negative. Example: 1000 ticks at
        // 2.0 gives 500 steps, and at 0.2 it uses 0.5 and gives 2000. The result is capped at
        // Int.MAX_VALUE, and 0 becomes null.
        val stepsTotal = StepsCounter.stepsInWindow(stepsInDay)?.let { ticks ->
            (ticks / maxOf(profile.stepTicksPerStep, 0.5)).roundToLong()
                .coerceAtMost(Int.MAX_VALUE.toLong()).toInt().takeIf { it > 0 }
        }

        // 7. Calories from the HR inside the day window.
        val windowHr = (dayHr ?: hr).filter { tsInDay(it.ts) }
        val calories = if (windowHr.isEmpty()) null
            else Calories.estimateDayCalories(windowHr, profile, effectiveMaxHR, restingHR?.toDouble())

        val daily = DailyMetric(
            "",
            day,
            if (matched.isEmpty()) null else asleep / 60.0,
            if (matched.isEmpty()) null else efficiency,
            if (matched.isEmpty()) null else deep / 60.0,
            if (matched.isEmpty()) null else rem / 60.0,
            if (matched.isEmpty()) null else light / 60.0,
            if (matched.isEmpty()) null else disturbances,
            restingHR,
            avgHRV,
            recovery,
            strain,
            workouts.size,
            null,
            skinTempDevC,
            respRate,
            stepsTotal,
            calories,
            nightlySpo2Raw?.first,
            nightlySpo2Raw?.second,
            avgSDNNWholeNight,
            nightlySkinTempC,
            if (matched.isEmpty()) null else matched.all { it.hrOnly },
        )
        val chargeConfidence = ScoreConfidence.forCharge(recovery, baselines.hrv)
        // Effort confidence counts the full hr list even when dayHr was used for strain.
        val effortConfidence = ScoreConfidence.forEffort(strain, hr.size)
        val restConfidence = ScoreConfidence.forRest(
            matched.isNotEmpty(),
            deep + rem > 0.0,
            asleep,
            deep + rem,
            efficiency,
            gravitySparse,
            HypnogramCoverage.fraction(coveredS, spanS),
        )
        // Per-epoch motion and band sleep state for each session, keyed by session start.
        val sessionMotionByStart = HashMap<Long, List<Double>>()
        // Maps are keyed by session start, so sessions sharing a start keep only the last one.
        for (s in matched) {
            val ep = SleepStager.sessionEpochMotion(s.start, s.end, gravity)
            if (ep.isNotEmpty()) sessionMotionByStart[s.start] = ep
        }
        val sessionSleepStateByStart = HashMap<Long, List<Int>>()
        if (bandSleepState.isNotEmpty()) {
            for (s in matched) {
                val st = SleepStager.sessionEpochSleepState(s.start, s.end, bandSleepState)
                if (st.isNotEmpty()) sessionSleepStateByStart[s.start] = st
            }
        }

        return DayResult(
            daily,
            matched,
            workouts,
            recovery,
            strain,
            rest,
            nightlySkinTempC,
            chargeConfidence,
            effortConfidence,
            restConfidence,
            sessionMotionByStart,
            sessionSleepStateByStart,
            gravitySparse,
            detectionFunnel,
            mainGroup.map { SleepStageTotals.NightBlock(it.start, it.end) },
        )
    }

    /**
     * RR rows inside the main night (inclusive end), or inside the [fallback]
     * blocks (exclusive end) when there is no main night.
     */
    fun hrvDiagnosticRows(
        rr: List<RrInterval>,
        mainNight: List<SleepStageTotals.NightBlock>,
        fallback: List<SleepStageTotals.NightBlock>,
    ): List<RrInterval> =
        if (mainNight.isEmpty()) {
            rr.filter { r -> fallback.any { r.ts >= it.start && r.ts < it.end } }
        } else {
            // The main night uses an inclusive end, the fallback an exclusive one, so a row
            // exactly at a block end is kept only for the main night.
            rr.filter { r -> mainNight.any { r.ts >= it.start && r.ts <= it.end } }
        }

    /**
     * Math.rint rounds halves to even: 0.125 gives 12.5, which gives 12, so the result is 0.12.
     */
    private fun round2(v: Double): Double = Math.rint(v * 100.0) / 100.0

    /** Mean worn in-session skin temperature (°C), or null; see [skinTempFunnel]. */
    internal fun wornNightlySkinTempC(
        sessions: List<DetectedSleep>,
        hr: List<HrSample>,
        skinTemp: List<SkinTempSample>,
        family: DeviceFamily = DeviceFamily.WHOOP5,
        anchorRaw: Double? = null,
        minSamples: Int = MIN_SKIN_TEMP_SAMPLES_INLINE,
        wornToleranceSec: Long = 0L,
    ): Double? = skinTempFunnel(sessions, hr, skinTemp, family, anchorRaw, minSamples, wornToleranceSec).mean

    /** Mean raw (red, IR) SpO2 values of the samples inside the sessions, or null. */
    internal fun nightlySpo2RawMeans(sessions: List<DetectedSleep>, spo2: List<Spo2Sample>): Pair<Int, Int>? {
        if (sessions.isEmpty() || spo2.isEmpty()) return null
        var redSum = 0L
        var irSum = 0L
        var kept = 0
        for (s in spo2) {
            // A sample inside several overlapping sessions is still counted once.
            if (sessions.none { s.ts in it.start..it.end }) continue
            // Sums are Long so many samples cannot overflow Int. The means truncate toward zero.
            redSum += s.red.toLong()
            irSum += s.ir.toLong()
            kept++
        }
        if (kept == 0) return null
        return (redSum / kept).toInt() to (irSum / kept).toInt()
    }

    /** Rounded mean of the in-session aux byte 82 values within 70..100, with the
     *  number of values kept, or null. */
    internal fun nightlySpo2CandidateMean(sessions: List<DetectedSleep>, aux: List<V18AuxRow>): Pair<Int, Int>? {
        if (sessions.isEmpty() || aux.isEmpty()) return null
        var sum = 0L
        var kept = 0
        for (a in aux) {
            val v = a.auxByte82 ?: continue
            // Range is checked before membership. Both bounds are inclusive.
            if (v < 70L || v > 100L) continue
            if (sessions.none { a.ts in it.start..it.end }) continue
            sum += v
            kept++
        }
        if (kept == 0) return null
        // roundToInt rounds halves up: a sum of 197 over 2 gives 98.5, which gives 99.
        return Pair((sum.toDouble() / kept).roundToInt(), kept)
    }

    internal val SPO2_SINGLE_CHANNEL_PLAUSIBLE: IntRange = 50..110

    /** Rounded mean of the in-session red values within [SPO2_SINGLE_CHANNEL_PLAUSIBLE],
     *  each capped at 100, with the number of values kept, or null. */
    internal fun nightlySpo2CeilingMean(sessions: List<DetectedSleep>, spo2: List<Spo2Sample>): Pair<Int, Int>? {
        if (sessions.isEmpty() || spo2.isEmpty()) return null
        var sum = 0L
        var kept = 0
        for (s in spo2) {
            if (s.red !in SPO2_SINGLE_CHANNEL_PLAUSIBLE) continue
            if (sessions.none { s.ts in it.start..it.end }) continue
            // Values 101..110 pass the range and are counted as 100.
            sum += minOf(s.red, 100).toLong()
            kept++
        }
        if (kept == 0) return null
        return Pair((sum.toDouble() / kept).roundToInt(), kept)
    }

    internal fun primarySessionRestingHR(
        sessions: List<DetectedSleep>,
        hr: List<HrSample>,
        validBpm: IntRange = PrimarySessionRestingHR.DEFAULT_VALID_BPM,
        minValidSamples: Int = 30,
    ): Double? = PrimarySessionRestingHR.meanHR(primarySessions(sessions, hr), validBpm, minValidSamples)

    internal fun primarySessionRestingHRCoverage(
        sessions: List<DetectedSleep>,
        hr: List<HrSample>,
        validBpm: IntRange = PrimarySessionRestingHR.DEFAULT_VALID_BPM,
        minValidSamples: Int = 30,
    ): PrimarySessionRestingHR.Coverage? =
        PrimarySessionRestingHR.coverage(primarySessions(sessions, hr), validBpm, minValidSamples)

    /** Each session's duration with the BPM values recorded inside it. */
    private fun primarySessions(sessions: List<DetectedSleep>, hr: List<HrSample>): List<PrimarySessionRestingHR.Session> =
        sessions.map { s ->
            PrimarySessionRestingHR.Session(
                (s.end - s.start).toDouble(),
                hr.filter { it.ts >= s.start && it.ts < s.end }.map { it.bpm },
            )
        }

    internal fun primarySessionRestingHRWithCoverage(
        sessions: List<DetectedSleep>,
        hr: List<HrSample>,
        validBpm: IntRange = PrimarySessionRestingHR.DEFAULT_VALID_BPM,
        minValidSamples: Int = 30,
    ): Pair<Double?, PrimarySessionRestingHR.Coverage?> {
        // Built once and shared by both the mean and the coverage.
        val built = primarySessions(sessions, hr)
        return PrimarySessionRestingHR.meanHR(built, validBpm, minValidSamples) to
            PrimarySessionRestingHR.coverage(built, validBpm, minValidSamples)
    }

    /**
     * Skin-temperature funnel: counts the samples dropped as not worn (no valid HR
     * at or near the sample's second), outside every session, or out of range, and
     * the mean of the kept samples once at least [minSamples] remain.
     */
    fun skinTempFunnel(
        sessions: List<DetectedSleep>,
        hr: List<HrSample>,
        skinTemp: List<SkinTempSample>,
        family: DeviceFamily = DeviceFamily.WHOOP5,
        anchorRaw: Double? = null,
        minSamples: Int = MIN_SKIN_TEMP_SAMPLES_INLINE,
        wornToleranceSec: Long = 0L,
    ): SkinTempFunnelDiagnostic {
        // Worn when a valid HR sample lies at the same second, or within the tolerance.
        fun isWorn(wornSeconds: HashSet<Long>?, sortedValidHrTs: LongArray?, ts: Long): Boolean {
            // With no tolerance, only an exact-second match counts as worn.
            if (wornSeconds != null) return wornSeconds.contains(ts)
            if (sortedValidHrTs == null || sortedValidHrTs.isEmpty()) return false
            var lo = 0
            var hi = sortedValidHrTs.size - 1
            while (lo <= hi) {
                val mid = (lo + hi) / 2
                val d = sortedValidHrTs[mid] - ts
                // Example: with tolerance 5 and HR at 100, a sample at 104 is worn and one at 106
                // is not.
                if (abs(d) <= wornToleranceSec) return true
                if (d < 0L) lo = mid + 1 else hi = mid - 1
            }
            return false
        }

        val total = skinTemp.size
        val sortedRaws = skinTemp.map { it.raw }.sorted()
        val rawMin = sortedRaws.firstOrNull()
        val rawMax = sortedRaws.lastOrNull()
        // For an even count this picks the upper middle: index 2 of 4.
        val rawMedian = if (sortedRaws.isEmpty()) null else sortedRaws[sortedRaws.size / 2]
        // Only WHOOP4 checks the raw band. Other families count every sample as in band.
        val inBandCount = if (family == DeviceFamily.WHOOP4) sortedRaws.count { it in 550..2040 } else total
        val usedAnchor = if (family == DeviceFamily.WHOOP4) (anchorRaw ?: 826.0) else null
        val medianMappedC = if (usedAnchor != null && rawMedian != null) {
            skinTempCelsius(rawMedian, family, usedAnchor)
        } else null

        // This returns before the worn check. With no sessions every sample counts as out of
        // window; with no samples all counts are zero.
        if (sessions.isEmpty() || skinTemp.isEmpty()) {
            return SkinTempFunnelDiagnostic(
                total, 0, if (sessions.isEmpty()) total else 0, 0, 0, minSamples, null,
                rawMin, rawMedian, rawMax, inBandCount, usedAnchor, medianMappedC,
            )
        }

        val wornSeconds: HashSet<Long>?
        val sortedValidHrTs: LongArray?
        if (wornToleranceSec <= 0L) {
            val s = HashSet<Long>(hr.size)
            for (h in hr) {
                // HR marks a second as worn only within 30..220 bpm inclusive.
                if (h.bpm in 30..220) s.add(h.ts)
            }
            wornSeconds = s
            sortedValidHrTs = null
        } else {
            wornSeconds = null
            sortedValidHrTs = hr.filter { it.bpm in 30..220 }.map { it.ts }.sorted().toLongArray()
        }

        var sum = 0.0
        var kept = 0
        var notWorn = 0
        var outOfWindow = 0
        var outOfRange = 0
        for (t in skinTemp) {
            // Checks run in a fixed order and each sample lands in exactly one bucket. notWorn +
            // outOfWindow + outOfRange + kept always equals total.
            if (!isWorn(wornSeconds, sortedValidHrTs, t.ts)) {
                notWorn++
                continue
            }
            if (sessions.none { t.ts in it.start..it.end }) {
                outOfWindow++
                continue
            }
            if (family == DeviceFamily.WHOOP4 && t.raw !in 550..2040) {
                outOfRange++
                continue
            }
            // The 826.0 default anchor is applied here for every family, not just WHOOP4.
            val c = skinTempCelsius(t.raw, family, anchorRaw ?: 826.0)
            if (c < SKIN_TEMP_MIN_C || c > SKIN_TEMP_MAX_C) {
                outOfRange++
                continue
            }
            sum += c
            kept++
        }
        // Fewer than minSamples kept gives a null mean, though kept is still reported.
        val mean = if (kept >= minSamples) sum / kept else null
        return SkinTempFunnelDiagnostic(
            total, notWorn, outOfWindow, outOfRange, kept, minSamples, mean,
            rawMin, rawMedian, rawMax, inBandCount, usedAnchor, medianMappedC,
        )
    }

    data class SkinTempFunnelDiagnostic(
        val totalSamples: Int,
        val droppedNotWorn: Int,
        val droppedOutOfWindow: Int,
        val droppedOutOfRange: Int,
        val kept: Int,
        val minSamples: Int,
        val mean: Double?,
        val rawMin: Int? = null,
        val rawMedian: Int? = null,
        val rawMax: Int? = null,
        val inBandCount: Int = 0,
        val resolvedAnchorRaw: Double? = null,
        val medianMappedC: Double? = null,
    ) {
        val isAbsent: Boolean
            get() = mean == null

        val summary: String
            get() {
                // Locale.US keeps a dot as the decimal separator in the trace.
                val meanText = mean?.let { String.format(Locale.US, "%.2f°C", it) } ?: "absent"
                var line = "skin-temp-funnel: $totalSamples samples → kept $kept/$minSamples (mean=$meanText); " +
                    "dropped[notWorn=$droppedNotWorn, outOfWindow=$droppedOutOfWindow, outOfRange=$droppedOutOfRange]"
                if (rawMin != null && rawMedian != null && rawMax != null) {
                    // The raw line is appended only when samples exist.
                    line += "\nskin-temp-raw: raw[min=$rawMin p50=$rawMedian max=$rawMax] inBand=$inBandCount/$totalSamples"
                    if (resolvedAnchorRaw != null && medianMappedC != null) {
                        line += String.format(
                            Locale.US,
                            "; anchor=%.0f → p50 maps %.1f°C (worn gate 28–42°C, ADC band 550–2040)",
                            resolvedAnchorRaw,
                            medianMappedC,
                        )
                    }
                }
                return line
            }
    }
}
