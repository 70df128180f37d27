package com.ixledor.analytics

import android.content.Context
import com.ixledor.ble.PuffinExperiment
import com.ixledor.ble.WhoopModel
import com.ixledor.data.DailyMetric
import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.RrInterval
import com.ixledor.data.MetricSeriesRow
import com.ixledor.data.SleepSession
import com.ixledor.data.V18AuxCodec
import com.ixledor.data.WhoopRepository
import com.ixledor.data.OuraRespScale
import com.ixledor.protocol.DeviceFamily
import com.ixledor.ui.HrvWindow
import com.ixledor.ui.NoopPrefs
import com.ixledor.ui.ProfileStore
import com.ixledor.ui.UnitPrefs
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray

/** The recent-days analysis pass; its per-day diagnostics go through here. */
object IntelligenceEngine {

    /** Days back from today (today included) that each pass looks at. */
    const val RECENT_DAYS = 14
    /** A day's night is looked for from this long before its midnight. */
    private const val NIGHT_LEAD_S = 12 * 3600L
    /** The metric series key of a night's SpO2 candidate (%). */
    const val SPO2_CANDIDATE_KEY = "spo2Candidate"

    private val passLock = Mutex()
    /** Each analysed day's cache key, so an unchanged day is not analysed again. */
    private val dayKeys = HashMap<String, String>()
    /** Raised by [invalidate]; part of every day's key and of the watermark. */
    @Volatile private var generation = 0

    /** Keeps one per-day diagnostic line [m] with the pass's [dayDiagLines] and hands it to [diag]. */
    fun analyzeRecentOnCpuDayDiag(dayDiagLines: ArrayList<String>, diag: (String) -> Unit, m: String) {
        dayDiagLines.add(m)
        diag(m)
    }

    /** Stages [a]..[b] from the sleep detected inside it, awake between and around. */
    private fun restage(
        a: Long, b: Long, hr: List<HrSample>, rr: List<RrInterval>, gravity: List<GravitySample>, tz: Long, v2: Boolean,
    ): List<StageSegment> {
        val found = SleepStager.detectSleep(
            hr.filter { it.ts in a until b }, rr.filter { it.ts in a until b }, emptyList(),
            gravity.filter { it.ts in a until b }, tz, emptyList(), emptyList(), v2,
        )
        val out = ArrayList<StageSegment>()
        var t = a
        for (g in found.flatMap { it.stages }.sortedBy { it.start }) {
            val start = maxOf(g.start, t)
            val end = minOf(g.end, b)
            if (end <= start) continue
            if (start > t) out.add(StageSegment(t, start, "wake"))
            out.add(StageSegment(start, end, g.stage))
            t = end
        }
        if (t < b) out.add(StageSegment(t, b, "wake"))
        return out
    }

    /** Makes the next pass analyse every recent day again (after an edit of a stored night). */
    fun invalidate(context: Context) {
        generation++
        NoopPrefs.setAnalyzeWatermark(context, "")
    }

    /**
     * Turns the recent days of [deviceId]'s stored streams into day rows, sleep sessions and
     * detected workouts, each day through [AnalyticsEngine.analyzeDay] with baselines folded from
     * the earlier nights (from the recalibration anchor on). The whole pass is skipped while the
     * analyze watermark still matches the stored data and settings, and a day whose streams did
     * not change keeps its row. [dayMotion] receives each analysed day's wrist-motion intensity.
     * Returns the days stored.
     */
    suspend fun analyzeRecent(
        context: Context,
        repo: WhoopRepository,
        deviceId: String,
        scope: String,
        log: (String) -> Unit = {},
        dayMotion: (String, Double) -> Unit = { _, _ -> },
    ): Int = withContext(Dispatchers.Default) { passLock.withLock {
        val dao = repo.dao
        val marks = AnalysisPhaseMarks()
        val deep = UnitPrefs.hrvWindow(context) == HrvWindow.DEEP_SLEEP
        val epoch = NoopPrefs.of(context).getLong(Baselines.KEY_BASELINE_EPOCH, 0L)
        val store = ProfileStore.from(context)
        val profile = UserProfile(store.weightKg, store.heightCm, store.age.toDouble(), store.sex, waistCm = store.waistCm)
        val puffin = PuffinExperiment.from(context)
        // A cleared watermark asks for every recent day to be scored again.
        if (NoopPrefs.analyzeWatermark(context).isEmpty()) generation++
        val settings = "hrv=$deep:epoch=$epoch:v2=${puffin.experimentalSleepV2}:wake=${puffin.motionAwareWake}:" +
            "max=${store.hrMaxOverride}:${profile.cacheKey}:gen=$generation"
        val watermark = "$deviceId|$settings|"
        if (NoopPrefs.analyzeWatermark(context) == watermark + dao.analysisFingerprint()) {
            log("analyzeRecent $scope unchanged")
            return@withLock 0
        }
        marks.mark("fingerprint")

        val tz = ZoneId.systemDefault().rules.getOffset(Instant.now()).totalSeconds.toLong()
        val today = LocalDate.now()
        val misses = HashMap<String, Int>()
        val todo = ArrayList<Triple<String, Long, String>>()
        val storedDays = dao.days(deviceId).map { it.day }.toSet()
        for (back in RECENT_DAYS - 1 downTo 0) {
            val day = today.minusDays(back.toLong()).toString()
            val from = AnalyticsEngine.dayStartUtcSeconds(day) - tz - NIGHT_LEAD_S
            val to = from + NIGHT_LEAD_S + 86_399L
            val count = dao.countHrInWindow(deviceId, from, to)
            if (count == 0) continue
            val p = dao.streamPresence(deviceId, from, to)
            val key = AnalyzeRecentDayCache.cacheKey(
                deviceId, count, dao.maxHrTsInWindow(deviceId, from, to) ?: 0L, null,
                "rr=${p.rr}:g=${p.gravity}:s=${p.steps}:$settings", false,
            )
            val cached = dayKeys[day]
            if (cached == key && day in storedDays) continue
            misses.merge(if (cached == null) "new" else AnalyzeRecentDayCache.missReason(cached, key), 1, Int::plus)
            todo.add(Triple(day, from, key))
        }
        marks.mark("plan")

        // One HR and R-R pool over every day to analyse; a day it can't serve is read on its own.
        val poolFrom = todo.minOfOrNull { it.second } ?: 0L
        val poolTo = (todo.maxOfOrNull { it.second } ?: -1L) + NIGHT_LEAD_S + 86_399L
        val fetchHr = HrReadWindowFetch(repo)
        val hrPool = if (todo.isEmpty()) emptyList() else fetchHr(deviceId, poolFrom, poolTo)
        val rrPool = if (todo.isEmpty()) emptyList() else dao.rrIntervals(deviceId, poolFrom, poolTo, StreamReadCap.HR)
        val counts = LongArray(6)
        marks.mark("read")

        val hist = repo.daysMerged(deviceId).sortedWith(RecomputeByDay<DailyMetric>())
        val ownHrv = LinkedHashMap<String, Double>()
        val ownRhr = LinkedHashMap<String, Double>()
        val ownResp = LinkedHashMap<String, Double>()
        val ownSkin = LinkedHashMap<String, Double>()
        val epochDay = if (epoch > 0) Instant.ofEpochSecond(epoch).atZone(ZoneId.systemDefault()).toLocalDate() else null
        fun fold(field: (DailyMetric) -> Double?, own: Map<String, Double>, cfg: MetricCfg, metric: String, upTo: String, inclusive: Boolean): BaselineState {
            val nights = (AnalyzeImportedNights(hist)(field).filter { it.first !in own } + AnalyzeOwnNights(own))
                .filter { if (inclusive) it.first <= upTo else it.first < upTo }.sortedBy { it.first }
            // A recalibration restarts the baselines from its own day, whose night is scored as a first night is;
            // a day before it keeps the baselines it had.
            val anchor = if (epochDay == null || upTo < epochDay.toString()) 0.0 else epochDay.atStartOfDay(ZoneOffset.UTC).toEpochSecond().toDouble()
            return BaselinesTrace.foldHistoryTrace(nights.map { it.second }, nights.map { it.first }, cfg, metric, anchor, tail = 1).state
        }
        fun baselines(day: String, inclusive: Boolean) = ProfileBaselines(
            fold(AnalyzeHrvHistory, ownHrv, Baselines.HRV, "hrv", day, inclusive),
            fold(AnalyzeRhrHistory, ownRhr, Baselines.RESTING_HR, "rhr", day, inclusive),
            fold(AnalyzeRespHistory, ownResp, Baselines.RESP, "resp", day, inclusive),
            fold({ it.skinTempC }, ownSkin, Baselines.SKIN_TEMP, "skinTemp", day, inclusive),
        )

        val ring = OuraRespScale.isRingRateStream(deviceId)
        val family = if (dao.pairedDevice(deviceId)?.model == WhoopModel.WHOOP4.name) DeviceFamily.WHOOP4 else DeviceFamily.WHOOP5
        val dayDiagLines = ArrayList<String>()
        val dismissed = repo.dismissedSleepsUnion(deviceId).map { it.startTs }.toSet()
        var stored = 0
        for ((day, from, key) in todo) {
            val to = from + NIGHT_LEAD_S + 86_399L
            val dayFrom = from + NIGHT_LEAD_S
            val hr = when (val plan = WindowedStreamPlan.plan(deviceId, poolFrom, poolTo, hrPool.size >= StreamReadCap.HR, deviceId, from, to)) {
                WindowedStreamPlan.Plan.Serve -> AnalyticsEngine.daySliceFromNight(hrPool, poolFrom, poolTo, from, to, ts = HrReadWindowTs)
                    ?.also { counts[1]++ }
                is WindowedStreamPlan.Plan.Extend -> fetchHr(deviceId, plan.readFrom, plan.readTo).also { counts[0]++ } +
                    hrPool.filter { it.ts in plan.readTo + 1..to }
                WindowedStreamPlan.Plan.FullRead -> null
            } ?: fetchHr(deviceId, from, to).also { counts[0]++; if (it.size >= StreamReadCap.HR) counts[2]++ }
            val rr = (if (rrPool.size < StreamReadCap.HR) AnalyticsEngine.daySliceFromNight(rrPool, poolFrom, poolTo, from, to, ts = RrReadWindowTs) else null)
                ?.also { counts[4]++ }
                ?: dao.rrIntervals(deviceId, from, to, StreamReadCap.HR).also { counts[3]++; if (it.size >= StreamReadCap.HR) counts[5]++ }
            val gravity = dao.gravitySamples(deviceId, from, to, StreamReadCap.HR)
            val steps = dao.stepSamples(deviceId, from, to, StreamReadCap.HR)
            val respRows = dao.respSamples(deviceId, from, to, StreamReadCap.HR)
            val dayGravity = AnalyticsEngine.daySliceFromNight(gravity, from, to, dayFrom, to, ts = AnalyzeDayGravTs)
            val dayHr = AnalyticsEngine.daySliceFromNight(hr, from, to, dayFrom, to, ts = AnalyzeDayHrTs)
            val wear = dao.eventsByKind(deviceId, "WRIST_OFF", from, to, 10_000) + dao.eventsByKind(deviceId, "WRIST_ON", from, to, 10_000)
            // An edited night whose stages no longer fit its bed and wake times is staged again inside them.
            for (e in dao.sleepSessions(deviceId, from, to, 1_000).filter { it.userEdited }) {
                val old = AnalyticsEngine.decodeStages(e.stagesJSON)
                if (old.isEmpty() || (old.minOf { it.start } == e.effectiveStartTs && old.maxOf { it.end } == e.endTs)) continue
                val stages = restage(e.effectiveStartTs, e.endTs, hr, rr, gravity, tz, puffin.experimentalSleepV2)
                val asleep = stages.filter { it.stage != "wake" }.sumOf { it.end - it.start }
                dao.updateSleepSession(e.copy(
                    stagesJSON = AnalyticsEngine.encodeStages(stages),
                    efficiency = asleep.toDouble() / (e.endTs - e.effectiveStartTs).coerceAtLeast(1L),
                    restingHr = SleepStager.sessionRestingHR(e.effectiveStartTs, e.endTs, hr),
                    avgHrv = SleepStager.sessionAvgHRV(e.effectiveStartTs, e.endTs, rr.sortedBy { it.ts }),
                ))
            }
            // Edited nights, a ring's own nights and imported ones are kept over detection.
            val provided = (dao.sleepSessions(deviceId, from, to, 1_000).filter { it.userEdited || ring } + repo.sleepSessionsUnion(deviceId, from, to))
                .mapNotNull { AnalyticsEngine.sleepSessionFromProvided(it) }
            provided.maxWithOrNull(compareBy(LongestProvidedDuration, LongestProvidedEnd))?.let {
                AnalyzeProvidedSleepDiag(dayDiagLines, log)("analyzeRecent day=$day provided=${provided.size} primary=${it.start}-${it.end}")
            }
            val res = AnalyticsEngine.analyzeDay(
                day,
                hr = hr,
                rr = rr,
                resp = OuraRespScale.forScoring(respRows, deviceId),
                vendorResp = OuraRespScale.forVendorRate(respRows, deviceId),
                gravity = gravity,
                steps = steps,
                dayHr = dayHr,
                daySteps = AnalyticsEngine.daySliceFromNight(steps, from, to, dayFrom, to, ts = AnalyzeDayStepsTs),
                dayGravity = dayGravity,
                skinTemp = dao.skinTempSamples(deviceId, from, to, StreamReadCap.HR),
                skinTempFamily = family,
                spo2 = dao.spo2Samples(deviceId, from, to, StreamReadCap.HR),
                profile = profile,
                baselines = baselines(day, inclusive = false),
                maxHROverride = store.hrMaxOverride.takeIf { it > 0 }?.toDouble(),
                tzOffsetSeconds = tz,
                wristOff = AnalyticsEngine.offWristIntervals(wear, to, hr),
                useSleepStagerV2 = puffin.experimentalSleepV2,
                useMotionAwareWake = puffin.motionAwareWake,
                providedSleep = provided,
                deepHrvWindow = deep,
            )
            val d = res.daily
            d.avgHrv?.let { ownHrv[day] = it }
            d.restingHr?.let { ownRhr[day] = it.toDouble() }
            d.respRateBpm?.let { ownResp[day] = it }
            d.skinTempC?.let { ownSkin[day] = it }
            // The night seeds its own baseline, so a first night is scored against itself.
            val b = baselines(day, inclusive = true)
            val recovery = if (d.avgHrv != null && d.restingHr != null && b.hrv != null) {
                RecoveryScorer.recovery(d.avgHrv, d.restingHr, d.respRateBpm, b.hrv, b.restingHR, b.resp, res.rest?.let { it / 100.0 }, d.skinTempDevC)
            } else null
            val daily = d.copy(deviceId = deviceId, recovery = recovery)
            val candidate = AnalyticsEngine.nightlySpo2CandidateMean(
                res.sessions, dao.v18AuxSamples(deviceId, from, to, StreamReadCap.HR).map { V18AuxCodec.unpack(it.fields, it.ts) },
            )
            val providedSpans = provided.map { it.start to it.end }.toSet()
            repo.upsertSleepSessions(res.sessions.filter { (it.start to it.end) !in providedSpans && it.start !in dismissed }.map { s ->
                val stages = AnalyticsEngine.encodeStages(s.stages)
                SleepSession(
                    deviceId, s.start, s.end, s.efficiency, s.restingHR, s.avgHRV, stages,
                    motionJSON = res.sessionMotionByStart[s.start]?.let { JSONArray(it).toString() },
                    sleepStateJSON = res.sessionSleepStateByStart[s.start]?.let { JSONArray(it).toString() },
                    stagingSparse = HypnogramCoverage.isHoled(stages, (s.end - s.start).toDouble()),
                )
            })
            dao.deleteWorkoutsBySport(deviceId, "detected", dayFrom, to)
            // A detected workout the user deleted stays deleted.
            val dismissedWorkouts = dao.dismissedWorkouts(deviceId).map { it.startTs to it.endTs }.toSet()
            dao.upsertWorkouts(res.workouts.filter { (it.startTs to it.endTs) !in dismissedWorkouts }.map { it.copy(deviceId = deviceId) })
            // The day's row goes last, so a reader that sees it also sees its night and workouts. A
            // day with neither a night nor heart rate of its own gets none.
            if (res.sessions.isNotEmpty() || !dayHr.isNullOrEmpty()) dao.replaceComputedScoreWindow(
                deviceId, day, day, listOf(daily),
                listOfNotNull(candidate?.let { MetricSeriesRow(deviceId, day, SPO2_CANDIDATE_KEY, it.first.toDouble()) }),
                emptyList(), listOf(SPO2_CANDIDATE_KEY),
            )
            dayMotion(day, StepsEstimateEngine.dayMotionIntensity(dayGravity.orEmpty()))
            AnalyzeResDiag(dayDiagLines, log)(
                "analyzeRecent day=$day sleep=${AnalyzeMs(d.totalSleepMin)}min hrv=${AnalyzeMs(d.avgHrv)} rhr=${d.restingHr ?: "nil"} " +
                    "charge=${AnalyzeMs(recovery)} effort=${AnalyzeMs(d.strain)} rest=${AnalyzeMs(res.rest)} workouts=${res.workouts.size}",
            )
            dayKeys[day] = key
            stored++
        }
        marks.mark("analyze")
        NoopPrefs.setAnalyzeWatermark(context, watermark + dao.analysisFingerprint())
        log(WindowedStreamPlan.logLine(counts[0], counts[1], counts[2], counts[3], counts[4], counts[5]))
        log("analyzeRecent $scope days=$stored miss=" + misses.entries.sortedWith(MissByFieldComparator<String>()).joinToString(",", transform = MissByFieldFormat))
        log(AnalysisPhaseTally.logLine(scope, marks.phases))
        stored
    } }
}
