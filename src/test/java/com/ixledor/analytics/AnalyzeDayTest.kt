/*
 * Builds one synthetic day of heart-rate, R-R, gravity and step samples and runs
 * AnalyticsEngine.analyzeDay on it. The checks cover sleep sessions, stages, scores, workouts,
 * baselines and off-wrist handling. makeDay walks every second from 20:00 the evening before to
 * 20:00 on the day. Sleep heart rate follows the 90-minute cycle of sleepBpm, waking time moves
 * the wrist and counts steps, and R-R beats are generated only inside sleep ranges. analyze fixes
 * the profile, so tests vary only the samples, baselines and off-wrist windows.
 */
package com.ixledor.analytics

import com.ixledor.data.EventRow
import com.ixledor.data.GravitySample
import com.ixledor.data.HrSample
import com.ixledor.data.RrInterval
import com.ixledor.data.StepSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/** One synthetic day: a night 23:00-07:00 in 90-minute cycles, a day on the move, a workout at 17:00. */
class AnalyzeDayTest {

    /**
     * The analysed day; midnight below is the epoch second at which dayStartUtcSeconds says it
     * starts.
     */
    private val day = "2026-03-02"
    private val midnight = AnalyticsEngine.dayStartUtcSeconds(day)
    private val h = 3600L

    private class Day(
        val hr: List<HrSample>, val rr: List<RrInterval>, val gravity: List<GravitySample>, val steps: List<StepSample>,
    )

    /** Sleep HR by time in the cycle: deep 50, light 55, REM 61. */
    private fun sleepBpm(t: Long, from: Long): Int = when (((t - from) % 5400L) / 60L) {
        in 0L until 30L -> 50
        in 30L until 70L -> 55
        else -> 61
    }

    /**
     * Heart rate is sampled every 2 s, gravity every 5 s and steps every 60 s while awake; seconds
     * inside offWrist get no heart rate, gravity or steps.
     */
    private fun makeDay(sleeps: List<LongRange>, offWrist: LongRange? = null): Day {
        val hr = ArrayList<HrSample>(); val rr = ArrayList<RrInterval>()
        val grav = ArrayList<GravitySample>(); val steps = ArrayList<StepSample>()
        var counter = 0
        var t = midnight - 4 * h
        while (t < midnight + 20 * h) {
            // A second belongs to the first sleep range that contains it, which allows a night and
            // a nap in one day.
            val sleep = sleeps.firstOrNull { t in it }
            val off = offWrist != null && t in offWrist
            // The workout runs 17:00 to 17:45 at 150 bpm.
            val workout = t in (midnight + 17 * h) until (midnight + 17 * h + 45 * 60)
            if (!off) {
                val bpm = when {
                    sleep != null -> sleepBpm(t, sleep.first)
                    workout -> 150
                    else -> 75 + (t / 7 % 5).toInt()
                }
                if (t % 2L == 0L) hr.add(HrSample(deviceId = "d", ts = t, bpm = bpm))
                if (t % 5L == 0L) {
                    // While awake, x alternates between 0 and 0.1 every 5 s, so the wrist reads as
                    // moving; asleep it stays still.
                    val wobble = if (sleep != null) 0.0 else ((t / 5) % 2) * 0.1
                    grav.add(GravitySample(deviceId = "d", ts = t, x = wobble, y = 0.0, z = 1.0))
                }
            }
            // The counter is cumulative: 20 steps a minute, or 150 in a workout minute, so the 45
            // workout minutes add 6750.
            if (sleep == null && !off && t % 60L == 0L) {
                counter += if (workout) 150 else 20
                steps.add(StepSample(deviceId = "d", ts = t, counter = counter))
            }
            t++
        }
        for (s in sleeps) {
            // Beat times are kept in milliseconds as a Double, so fractional intervals add up
            // without rounding drift.
            var bt = s.first * 1000.0
            while (bt < s.last * 1000.0) {
                val ts = (bt / 1000).toLong()
                if (offWrist == null || ts !in offWrist) {
                    // 15 breaths a minute of sinus arrhythmia on top of the cycle's HR.
                    val ms = 60000.0 / sleepBpm(ts, s.first) + 40.0 * sin(2 * PI * bt / 4000.0)
                    // seq is the list size before the add, so beats are numbered 0, 1, 2 and so
                    // on.
                    rr.add(RrInterval(deviceId = "d", ts = ts, rrMs = ms.toInt(), seq = rr.size))
                }
                // The next beat is spaced by the cycle's base interval and not by the wobbled
                // value, so the breathing swing does not shift the beat times.
                bt += 60000.0 / sleepBpm(ts, s.first)
            }
        }
        return Day(hr, rr, grav, steps)
    }

    /**
     * 23:00 the evening before up to, but not including, 07:00.
     */
    private val night = (midnight - h) until (midnight + 7 * h)

    /**
     * The spread is 10% of the value, and the status comes from Baselines.computeStatus for that
     * many nights with 0 since the last update.
     */
    private fun baseline(value: Double, nights: Int) = BaselineState(value, value * 0.1, nights, 0, Baselines.computeStatus(nights, 0))

    private fun analyze(d: Day, baselines: ProfileBaselines = ProfileBaselines(), wristOff: List<Pair<Long, Long>> = emptyList()) =
        AnalyticsEngine.analyzeDay(
            day, hr = d.hr, rr = d.rr, gravity = d.gravity, steps = d.steps,
            profile = UserProfile(age = 40.0, sex = "female"), baselines = baselines, wristOff = wristOff,
        )

    @Test
    fun findsStagesAndScoresTheNight() {
        val hrvBase = baseline(40.0, 30)
        // HRV 40 and resting HR 52, each over 30 nights, the case that gives HIGH confidence
        // below.
        val r = analyze(makeDay(listOf(night)), ProfileBaselines(hrv = hrvBase, restingHR = baseline(52.0, 30)))
        val s = r.sessions.single()
        // The detected edges may sit up to two minutes from the generated night.
        assertTrue(abs(s.start - night.first) <= 120 && abs(s.end - night.last) <= 120)
        // Wake is removed because a night may contain it; all three sleep stages must appear.
        assertEquals(setOf("deep", "light", "rem"), s.stages.map { it.stage }.toSet() - "wake")
        // The resting HR is the deep-stage 50 bpm, the lowest that sleepBpm gives.
        assertEquals(50, s.restingHR)
        val daily = r.daily
        // Eight hours is 480 minutes, so more than 450 leaves room for edges and wake.
        assertTrue(daily.totalSleepMin!! > 450.0)
        assertTrue(daily.deepMin!! > 100.0 && daily.remMin!! > 60.0)
        // The 15 breaths a minute put into the R-R series come back within ± 1.5.
        assertEquals(15.0, daily.respRateBpm!!, 1.5)
        assertNotNull(r.recovery); assertNotNull(r.rest)
        assertEquals(ScoreConfidence.HIGH, r.chargeConfidence)
        // Only the 17:00 block at 150 bpm counts as a workout.
        assertEquals(1, r.workouts.size)
        assertTrue(r.strain!! > 5.0)
        assertTrue(daily.steps!! > 0 && daily.activeKcalEst!! > 0.0)
    }

    @Test
    fun chargeNeedsAnHrvBaselineAndTrustsOnlyAnEstablishedOne() {
        val d = makeDay(listOf(night))
        // Without any HRV baseline, no recovery score is produced.
        assertNull(analyze(d).recovery)
        val young = analyze(d, ProfileBaselines(hrv = baseline(40.0, 2)))
        assertNotNull(young.recovery)
        assertEquals(ScoreConfidence.LOW, young.chargeConfidence)
        // A seeded baseline folds every in-bounds night; a hard outlier counts only once established.
        val cfg = MetricCfg(10.0, 200.0, 3.0, 14.0, 28.0)
        var state: BaselineState? = null
        // Ten in-bounds nights of 50 bring a baseline from nothing to ESTABLISHED.
        repeat(10) { state = Baselines.update(state, 50.0, cfg) }
        assertEquals(BaselineState.Status.ESTABLISHED, state!!.status)
        // A night of 150 leaves the established state unchanged apart from nightsSinceUpdate,
        // which the copy sets back to 0 for the comparison.
        assertEquals(state, Baselines.update(state, 150.0, cfg).copy(nightsSinceUpdate = 0))
        // A missing night does not change the count of valid nights.
        assertEquals(state!!.nValid, Baselines.update(state, null, cfg).nValid)
        assertEquals(1, Baselines.update(null, 50.0, cfg).nValid)
        // From nothing, 50 counts as a first valid night, but 500 is not counted.
        assertEquals(0, Baselines.update(null, 500.0, cfg).nValid)
    }

    @Test
    fun aNapIsASessionButNotPartOfTheMainNight() {
        // The nap runs 14:00 to 15:00.
        val nap = (midnight + 14 * h) until (midnight + 15 * h)
        val alone = analyze(makeDay(listOf(night)))
        val withNap = analyze(makeDay(listOf(night, nap)))
        assertEquals(2, withNap.sessions.size)
        assertEquals(1, withNap.mainNight.size)
        // The nap is its own session, and total sleep stays within 0.01 minutes of the night
        // alone.
        assertEquals(alone.daily.totalSleepMin!!, withNap.daily.totalSleepMin!!, 0.01)
    }

    @Test
    fun offWristTimeSplitsTheNightAndCountsAsAwake() {
        // The strap is off from 02:00 to 03:00, inside the night.
        val off = (midnight + 2 * h) until (midnight + 3 * h)
        val d = makeDay(listOf(night), off)
        // off.last is the last second inside the range, so + 1 makes the pair's end exclusive.
        val r = analyze(d, wristOff = listOf(off.first to off.last + 1))
        // The gap splits the main night into two sessions.
        assertEquals(2, r.mainNight.size)
        assertTrue(r.daily.disturbances!! >= 1)
        assertTrue(r.daily.efficiency!! < 0.9)
        // A take-off with no WRIST_ON closes at the first sustained HR after it.
        val events = listOf(EventRow(deviceId = "d", ts = off.first, kind = "WRIST_OFF", payloadJSON = "{}"))
        // Given the heart-rate samples, the window opens at WRIST_OFF and ends at 03:00, where
        // samples resume.
        val windows = AnalyticsEngine.offWristIntervals(events, midnight + 20 * h, d.hr)
        assertEquals(listOf(off.first to off.last + 1), windows)
        // Without heart-rate samples, the window runs to the supplied end, 20:00.
        assertEquals(listOf(off.first to midnight + 20 * h), AnalyticsEngine.offWristIntervals(events, midnight + 20 * h))
    }
}
