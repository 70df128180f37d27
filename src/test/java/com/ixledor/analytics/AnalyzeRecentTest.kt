/*
 * Stores synthetic nights for device "strap-1" through the app's repository, runs
 * AppViewModel.reanalyze and polls the stored daily rows with runUntil until the background
 * analysis shows up. The three tests cover a change of HRV window, a recovery-baseline
 * recalibration and an edited night's times. Each test writes its data before the reanalysis it
 * starts, and reads results only through the DAO.
 */
package com.ixledor.analytics

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.data.GravitySample
import com.ixledor.data.HrRow
import com.ixledor.data.PairedDeviceRow
import com.ixledor.data.RrRow
import com.ixledor.data.StreamBatch
import com.ixledor.runUntil
import com.ixledor.ui.AppViewModel
import com.ixledor.ui.HrvWindow
import com.ixledor.ui.HrvWindowSelectionHandler
import com.ixledor.ui.NoopPrefs
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Re-analysis of the stored days: on a change of HRV window, a recalibration and an edited night. */
@RunWith(RobolectricTestRunner::class)
class AnalyzeRecentTest {
    /**
     * The test application, whose repository and DAO the view model also uses.
     */
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm = AppViewModel(app)
    private val dao = app.repository.dao

    /** The night [back] days ago 00:00-05:00 a record a second (heart rate 52-61 plus [lift], R-R swinging most at the lowest), then a moving hour at 95. */
    private fun storeNight(back: Long = 1, lift: Int = 0): Pair<String, Long> {
        // The night runs from local midnight of that day to 05:00, with the hour after it awake.
        val day = LocalDate.now().minusDays(back)
        val from = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val wake = from + 5 * 3600
        val hr = ArrayList<HrRow>(); val rr = ArrayList<RrRow>(); val g = ArrayList<GravitySample>()
        for (t in from until wake + 3600) {
            // A triangle wave over 18 minutes: the minute index rises 0 to 9 and falls back, so
            // minute 4 gives 56 and minute 13 gives 52 + 5 = 57, plus lift.
            val bpm = if (t < wake) 52 + lift + ((t - from) / 60 % 18).let { if (it < 9) it else 18 - it }.toInt() else 95
            // Below 55 bpm beats alternate by ± 30 ms, above it by ± 10 ms; at 52 bpm that is 1153
            // ± 30 ms.
            val swing = if (bpm < 55) 30 else 10
            hr.add(HrRow(t, bpm)); rr.add(RrRow(t, 60_000 / bpm + if (t % 2 == 0L) swing else -swing))
            // After waking, x reads 0.3 on odd seconds, so the final hour is moving.
            g.add(GravitySample("d", t, if (t >= wake && t % 2 == 1L) 0.3 else 0.0, 0.0, 1.0))
        }
        runBlocking {
            app.repository.insert(StreamBatch(hr = hr, rr = rr, gravity = g), "strap-1")
            // Registers strap-1 as a paired device in the same blocking step as the insert, before
            // reanalysis starts.
            dao.upsertPairedDevice(PairedDeviceRow("strap-1", "whoop", "4.0", null, null, "ble", "", "active", 0L, 0L))
        }
        vm.reanalyze()
        // Reanalysis runs in the background, so this polls until the day's row has sleep minutes.
        runUntil { row(day.toString())?.totalSleepMin != null }
        return day.toString() to wake
    }

    /**
     * The stored daily row for that day, or null if there is none or more than one.
     */
    private fun row(day: String) = runBlocking { dao.days("strap-1") }.singleOrNull { it.day == day }

    @Test
    fun theHrvWindowChangesTheNextAnalysis() {
        val (day, _) = storeNight()
        val whole = row(day)!!
        // Switches the selection from the whole night to deep sleep, which must start a new
        // analysis.
        HrvWindowSelectionHandler(app, vm, mutableStateOf(HrvWindow.WHOLE_NIGHT))(HrvWindow.DEEP_SLEEP)
        // Succeeds once the stored HRV differs from the whole-night value.
        runUntil { row(day)!!.avgHrv != whole.avgHrv }
    }

    @Test
    fun aRecalibrationScoresItsDaysNightAsAFirstNight() {
        val (day, _) = storeNight()
        val first = row(day)!!.recovery
        // The night before runs 4 bpm higher, 56 to 65.
        val (before, _) = storeNight(back = 2, lift = 4)
        val kept = row(before)!!.recovery
        // Recalibrated on the night's day: the night is scored as the first night it was, the night before as it was.
        val epoch = LocalDate.parse(day).atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        NoopPrefs.of(app).edit().also { Baselines.recalibrateRecoveryBaselines(it, epoch) }.apply()
        vm.reanalyze()
        // The analysis watermark names the epoch once reanalysis under it has run.
        runUntil { NoopPrefs.analyzeWatermark(app).contains("epoch=$epoch:") }
        assertEquals(first, row(day)!!.recovery)
        assertEquals(kept, row(before)!!.recovery)
    }

    @Test
    fun anEditedNightIsStagedAgainInsideItsNewTimes() {
        val (day, wake) = storeNight()
        val night = runBlocking { dao.sleepSessions("strap-1", 0, Long.MAX_VALUE, 10) }.single()
        // Moves the night's end to an hour before waking.
        runBlocking { vm.updateSleepGroupTimes(listOf(night), night.startTs, wake - 3600) }
        val edited = runBlocking { dao.sleepSessions("strap-1", 0, Long.MAX_VALUE, 10) }.single()
        // No stage may run past the new end.
        assertEquals(wake - 3600, AnalyticsEngine.decodeStages(edited.stagesJSON).maxOf { it.end })
        // Total sleep cannot exceed the edited span; four hours gives 240 minutes.
        assertTrue(row(day)!!.totalSleepMin!! <= (wake - 3600 - night.startTs) / 60.0)
    }
}
