/*
 * Checks the lab book, vital trends, day fusion across several sources, the rhythm screener and
 * its CSV export, and the correlation between sleep and charge. UI tests compose a screen in
 * MainActivity, act on it, then poll the stored lab markers or the screen's text; the other tests
 * call the functions directly. fuseDay takes per-source daily rows, the day's owner, the active
 * source and time-stamped heart-rate samples. It returns metric rows whose contributors are
 * ordered by precedence, along with aligned heart rate. RhythmScreener takes RR intervals in
 * milliseconds, labels them in windows and sums the windows into one reading for the night.
 */
package com.ixledor.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.analytics.AlignedHeartRateFusion
import com.ixledor.analytics.RhythmRegularity
import com.ixledor.analytics.RhythmScreener
import com.ixledor.data.DailyMetric
import com.ixledor.data.RrInterval
import com.ixledor.data.SleepSession
import androidx.compose.ui.test.isToggleable
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TrendsRecordsTest {
    // The launcher activity hosts the screen under test; its own content is replaced.
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Created on first use, inside the running test.
     */
    private val vm by lazy { AppViewModel(app) }

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) =
        compose.runOnUiThread { compose.activity.setContent(content = content) }

    /**
     * Tests poll this read, because saves land asynchronously.
     */
    private fun markers() = runBlocking { vm.labMarkers() }

    @Test
    fun aLabMarkerIsAddedEditedAndDeleted() {
        show { LabBookScreen(vm) }
        compose.onNodeWithText("Add a reading").performClick()
        compose.onNodeWithText("LDL cholesterol").performClick()
        // Types into the first editable field on the form.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("3.1")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { markers().size == 1 }
        // Choosing LDL cholesterol stores the reading under the key ldl, with the typed number as
        // its value.
        assertEquals("ldl" to 3.1, markers().single().let { it.markerKey to it.value })

        // The list shows the stored key, which is tapped next to open the reading.
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(androidx.compose.ui.test.hasText("ldl")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("ldl").performClick()
        compose.onNodeWithText("Edit").performScrollTo().performClick()
        // Replacement, not input, so the old 3.1 is cleared before 2.8 is typed.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("2.8")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { markers().singleOrNull()?.value == 2.8 }

        compose.onNodeWithText("Delete").performScrollTo().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { markers().isEmpty() }
    }

    @Test
    fun bloodPressureIsEnteredAsAPairAndStoredAsTwoMarkers() {
        show { LabBookScreen(vm) }
        compose.onNodeWithText("Add a reading").performClick()
        compose.onNodeWithContentDescription("Search markers").performTextInput("blood")
        compose.onNodeWithText("Blood pressure").performClick()
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("121")
        // With only the first half of the pair filled in, Save stays disabled.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("79")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { markers().size == 2 }
        // Compared as a set, since the order of the two markers is not fixed.
        assertEquals(setOf("bp_systolic" to 121.0, "bp_diastolic" to 79.0), markers().map { it.markerKey to it.value }.toSet())
    }

    @Test
    fun aTrendOver7And30DaysShowsTheStoredDays() {
        val today = LocalDate.now()
        runBlocking {
            // 40 days of HRV: today at 40 ms and each earlier day one higher, so every one of the
            // last 30 days has data.
            app.repository.dao.upsertDailyMetrics((0 until 40).map { DailyMetric("", today.minusDays(it.toLong()).toString(), avgHrv = 40.0 + it) })
        }
        show { VitalDetailScreen(vm, "hrv") }
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(androidx.compose.ui.test.hasText("30 of the last 30 days have data")).fetchSemanticsNodes().isNotEmpty() }
        // Switching to 7D must narrow the coverage text to the week.
        compose.onNodeWithText("7D").performClick()
        compose.onNodeWithText("7 of the last 7 days have data").assertExists()
        // The mean of 40..46 ms.
        assertTrue(compose.onAllNodes(androidx.compose.ui.test.hasText("43 ms")).fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun theLabEditorRefusesAReadingWithoutNameValueOrDate() {
        // A blank name gives null.
        assertNull(labMarkerFrom(null, "", "3", "", "2024-01-02", "", ""))
        // A value of only a space counts as missing.
        assertNull(labMarkerFrom(null, "LDL", " ", "", "2024-01-02", "", ""))
        // A date not written as year-month-day is refused.
        assertNull(labMarkerFrom(null, "LDL", "3", "", "2 Jan", "", ""))
        // A value that is not a number is kept as text with a null value. The key is the name in
        // lower case with an underscore for the space.
        val text = labMarkerFrom(null, "Blood type", "A+", "", "2024-01-02", "", "")!!
        assertEquals(Triple("blood_type", null, "A+"), Triple(text.markerKey, text.value, text.valueText))
        // A decimal comma is accepted: 2,5 gives 2.5.
        assertEquals(2.5, labMarkerFrom(null, "LDL", "2,5", "", "2024-01-02", "", "")!!.value!!, 0.0)
    }

    @Test
    fun fusionTakesTheDayOwnerThenTheActiveSourceAndFlagsConflicts() {
        val day = "2024-03-01"
        val bySource = mapOf(
            "a" to listOf(DailyMetric("a", day, avgHrv = 50.0, restingHr = 55, efficiency = 0.9)),
            "b" to listOf(DailyMetric("b", day, avgHrv = 60.0, restingHr = 55)),
            "c" to listOf(DailyMetric("c", "2024-02-29", avgHrv = 70.0)),
        )
        // One sample from a and one from b at the same time, 60 and 64 bpm.
        val hr = listOf(AlignedHeartRateFusion.Sample(100, 60.0, "a"), AlignedHeartRateFusion.Sample(100, 64.0, "b"))
        // b owns the day and a is active, so b's values come first and a's second.
        val owned = fuseDay(day, bySource, owner = "b", active = "a", heartRate = hr, from = 0, to = 1_000)
        val hrv = owned.rows.single { it.point.metric == "hrv" }.point
        assertEquals(listOf("b", "a"), hrv.contributors.map { it.source.id })
        // HRV of 60 against 50 counts as a conflict, while both resting rates of 55 agree.
        assertTrue(hrv.conflicts())
        assertEquals(false, owned.rows.single { it.point.metric == "resting_hr" }.point.conflicts())
        // c's row is for another day, so only a and b contribute.
        assertEquals(2, owned.contributingSourceCount)
        // Sleep efficiency is fused as a percent, as Sleep shows it.
        assertEquals(90.0, owned.rows.single { it.point.metric == "efficiency" }.point.contributors.single().value, 1e-9)
        // The two samples at time 100 fuse to their mean: (60 + 64) / 2 = 62.
        assertEquals(62.0, owned.alignedHeartRate.single().bpm, 0.0)
        // With no owner that day, the active source wins.
        assertEquals("a", fuseDay(day, bySource, null, "a", emptyList(), 0, 1).rows.first().point.contributors.first().source.id)
        // With neither among them, the first by name wins for that reason, and no source owns the day.
        val unowned = fuseDay(day, bySource, null, "z", emptyList(), 0, 1)
        // z is not among the sources, so with no owner the order falls back to name and a leads.
        assertEquals("it comes first by name", unowned.rows.single { it.point.metric == "hrv" }.point.contributors.first().reason)
        assertEquals(null, unowned.dayOwner)
    }

    @Test
    fun aRhythmCsvIsExportedWithTheStoredNight() {
        // The night ends ten minutes ago and lasts three hours.
        val end = System.currentTimeMillis() / 1000 - 600
        val start = end - 3 * 3600
        runBlocking {
            app.repository.dao.insertSleepSession(SleepSession("", start, end))
            // 240 intervals one second apart, starting a minute after sleep begins, with values
            // alternating between 1000 and 1010.
            app.repository.dao.insertRr((0 until 240).map { RrInterval("", start + 60 + it, 1000 + (it % 2) * 10, it) })
        }
        show { RhythmRoute(vm) }
        // Flips the first toggle on the screen, after which the test waits for Export CSV to
        // appear.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(androidx.compose.ui.test.hasText("Export CSV")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Export CSV").performClick()
        // The export writes into cacheDir/rhythm. single fails unless exactly one file is there.
        val csv = File(app.cacheDir, "rhythm").listFiles()!!.single().readLines()
        // The 240 beats make two readable windows, both steady.
        assertTrue(csv.contains("# summary: readableWindows=2 steady=2 occasional=0 varied=0 overall=steady variationRecurred=false"))
        // After the comment lines and the header, each data row starts with its window number and
        // its beat count, 120 per window.
        assertEquals(listOf("1,120", "2,120"), csv.dropWhile { it.startsWith("#") }.drop(1).map { it.split(",").take(2).joinToString(",") })
    }

    @Test
    fun theRhythmScreenerTellsSteadyOccasionalVariedAndUnreadable() {
        // 120 beats of 800, 805 and 810 ms, repeating.
        val steady = List(120) { 800 + (it % 3) * 5 }
        assertEquals(RhythmRegularity.STEADY, RhythmScreener.window(steady).label)
        // One short interval and then one long one, as around a single early beat.
        val oneEarly = steady.toMutableList().apply { this[50] = 500; this[51] = 1100 }
        assertEquals(RhythmRegularity.OCCASIONAL_ECTOPY, RhythmScreener.window(oneEarly).label)
        // Seeded, so the varied window is the same on every run.
        val random = java.util.Random(7)
        // Intervals spread from 450 to 1049 ms.
        val irregular = List(120) { 450 + random.nextInt(600) }
        assertEquals(RhythmRegularity.VARIED, RhythmScreener.window(irregular).label)
        // 59 beats are too few to read, while 120 are enough.
        assertEquals(RhythmRegularity.UNREADABLE, RhythmScreener.window(steady.take(59)).label)
        // Varied twice in one night is the night's reading; once is only occasional.
        val night = RhythmScreener.summarize(RhythmScreener.screen(irregular + steady + irregular + steady.take(10)))
        assertEquals(listOf(3, 1, 0, 2), listOf(night.readableWindows, night.steadyWindows, night.occasionalWindows, night.variedWindows))
        assertEquals(RhythmRegularity.VARIED to true, night.overall to night.variationRecurred)
        assertEquals(RhythmRegularity.OCCASIONAL_ECTOPY, RhythmScreener.summarize(RhythmScreener.screen(irregular + steady)).overall)
    }

    @Test
    fun sleepAndChargeCorrelateOnlyWithThreeVaryingDays() {
        // Two days are too few.
        assertNull(correlation(listOf(7.0 to 60.0, 8.0 to 70.0)))
        // Sleep that is the same every day has no variance, so there is no correlation.
        assertNull(correlation(listOf(7.0 to 60.0, 7.0 to 70.0, 7.0 to 80.0)))
        // Pairs that rise together give exactly 1. The next line's falling pairs give -1.
        assertEquals(1.0, correlation(listOf(6.0 to 50.0, 7.0 to 60.0, 8.0 to 70.0))!!, 1e-9)
        assertEquals(-1.0, correlation(listOf(6.0 to 70.0, 7.0 to 60.0, 8.0 to 50.0))!!, 1e-9)
    }
}
