package com.ixledor.ui

import android.Manifest
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.stubs.StrapStandIn
import java.time.Duration
import com.ixledor.data.HrRow
import com.ixledor.data.HrSample
import com.ixledor.data.StreamBatch
import com.ixledor.analytics.IntelligenceEngine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TrainingScreensTest {
    // The launcher activity hosts the screen under test; its own content is replaced.
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Each test's stored rows, preferences and exported data go through this one application.
     */
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Created on first use, so the view model is built inside the running test.
     */
    private val vm by lazy { AppViewModel(app) }

    /** The screens run clocks and reload loops that never idle: the tests step the clock by hand. */
    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        // Auto-advance goes off before the content is set, so the screen's clocks and loops move
        // only when the test steps the clock.
        compose.mainClock.autoAdvance = false
        compose.runOnUiThread { compose.activity.setContent(content = content) }
        // One frame composes the screen so its nodes can be found.
        compose.mainClock.advanceTimeByFrame()
    }

    /** Scrolls (with the clock running, as a scroll needs) to the screen's Start button, then taps it with the clock held. */
    private fun start() {
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Start").performScrollTo()
        // The clock is held again before the tap, so the timer starts at a known time and the
        // tests' advanceTimeBy amounts count from it.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Start").performClick()
    }

    @Test
    fun aManualAndADetectedWorkoutMergeIntoOne() {
        // Both rows are stored under the active strap's id, so the history for that strap lists
        // them.
        val dev = vm.activeStrapId
        runBlocking {
            vm.repository.dao.upsertWorkouts(listOf(
                com.ixledor.data.WorkoutRow(dev, 1_000_000, 1_000_600, "Running", "manual", durationS = 600.0, avgHr = 150),
                com.ixledor.data.WorkoutRow(dev, 1_000_900, 1_002_100, "detected", "detected", durationS = 1200.0, avgHr = 120),
            ))
        }
        // With Automations > Detect workouts off, the history leaves the detected one out.
        NoopPrefs.setAutoDetectWorkouts(app, false)
        // The history is composed again after each preference change so it reads the setting anew.
        compose.runOnUiThread { compose.activity.setContent { WorkoutsScreen(vm) } }
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("Running").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(compose.onAllNodesWithText("Detected activity").fetchSemanticsNodes().isEmpty())
        NoopPrefs.setAutoDetectWorkouts(app, true)
        compose.runOnUiThread { compose.activity.setContent { WorkoutsScreen(vm) } }
        // Waits for the merge picker on the detected row, which appears only once detected
        // workouts are listed.
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithContentDescription("Pick Detected activity to merge").fetchSemanticsNodes().isNotEmpty() }
        // Picks the manual row first, then the detected one.
        listOf("Running", "Detected activity").forEach { compose.onNodeWithContentDescription("Pick $it to merge").performScrollTo().performClick() }
        compose.onNodeWithText("Merge 2 workouts").performScrollTo().performClick()
        fun rows() = runBlocking { vm.repository.dao.allWorkouts(0L, Long.MAX_VALUE, 10) }
        // Polls the database until the two rows have become one that carries the manual row's
        // sport.
        compose.waitUntil(EVENT_WAIT_MS) { rows().singleOrNull()?.sport == "Running" }
        // One workout over both spans; its heart rate weighted by each one's length: (150·600 + 120·1200) / 1800.
        rows().single().let { assertTrue(it.startTs == 1_000_000L && it.endTs == 1_002_100L && it.avgHr == 130 && it.sport == "Running") }
        // The detected one is dismissed, so the next detection doesn't bring it back.
        assertTrue(runBlocking { vm.repository.dao.dismissedWorkouts(dev) }.any { it.startTs == 1_000_900L })
    }

    @Test
    fun aDeletedDetectedWorkoutStaysDeletedAfterTheNextSync() {
        val dev = vm.activeStrapId
        // Seconds since the epoch. The sample times and the high-rate span are counted back from
        // it.
        val now = System.currentTimeMillis() / 1000
        // What a sync stores (60 bpm with 20 minutes at 160 in it), then the day analysis at its end.
        fun sync(from: Long, to: Long) = runBlocking {
            // One sample every 5 s from from up to to. Samples between 40 and 20 minutes before
            // now read 160 and all others read 60, so a sync over the last ten minutes adds no 160
            // samples.
            vm.repo.insert(StreamBatch(hr = (from until to step 5).map { HrRow(it, if (it in now - 2400 until now - 1200) 160 else 60) }), dev)
            IntelligenceEngine.analyzeRecent(app, vm.repo, dev, "sync")
        }
        // The first sync runs from an hour ago to ten minutes ago, so it holds the whole high-rate
        // span.
        sync(now - 3600, now - 600)
        compose.runOnUiThread { compose.activity.setContent { WorkoutsScreen(vm) } }
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("Detected activity").fetchSemanticsNodes().isNotEmpty() }
        // onNodeWithContentDescription needs exactly one match, so the detected workout must be
        // the only listed row with Delete.
        compose.onNodeWithContentDescription("Delete").performScrollTo().performClick()
        fun detected() = runBlocking { vm.repository.dao.allWorkouts(0L, Long.MAX_VALUE, 10) }.filter { it.source == "detected" }
        compose.waitUntil(EVENT_WAIT_MS) { detected().isEmpty() }
        // A second sync stores more samples and runs the analysis again. The deleted workout must
        // not return.
        sync(now - 600, now)
        assertEquals(emptyList<Any>(), detected())
    }

    @Test
    fun breathingSessionRunsToTheEnd() {
        show { BreatheScreen(vm) }
        start()
        // One second into the session, the first phase is showing.
        compose.mainClock.advanceTimeBy(1_000)
        compose.onNodeWithText("Breathe in").assertExists()
        // Four more loop lengths are enough to reach the end of a session.
        compose.mainClock.advanceTimeBy(4L * BreathPattern.LOOP_MS)
        compose.onNodeWithText("Session complete").assertExists()
    }

    @Test
    fun intervalTimerRunsToTheEnd() {
        show { IntervalsScreen(vm) }
        start()
        // Two seconds after Start the timer is running, so its button offers Pause.
        compose.mainClock.advanceTimeBy(2_000)
        compose.onNodeWithText("Pause").assertExists()
        // 8 rounds of 40 s work with 20 s rest between them.
        compose.mainClock.advanceTimeBy(IntervalTimer.totalPlanned(40, 20, 8) * 1_000L)
        compose.onNodeWithText("SESSION DONE").assertExists()
    }

    @Test
    fun stressShowsTodaysLevelFromStoredHeartRate() {
        // Seven minutes at 72 bpm against the population's resting 60: half the heart-rate rise, level 1.5.
        val now = System.currentTimeMillis() / 1000 - 5
        // 420 samples, each one second earlier than the last, make seven minutes at 72 bpm.
        runBlocking { vm.repo.dao.insertHr(List(420) { HrSample(vm.activeStrapId, now - it, 72) }) }
        show { StressScreen(vm, onOpenBreathe = {}) }
        // The curve is scored off the main thread: step frames until it lands.
        compose.waitUntil(EVENT_WAIT_MS) {
            // Each poll steps one frame. With the clock held, the scored curve would otherwise
            // never be drawn.
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText("1.5").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("1.5").assertExists()
        compose.onNodeWithText("MODERATE").assertExists()
    }

    /** Connects the process's strap link to a strap stand-in and waits until it streams. */
    private fun connectStrap(address: String): StrapStandIn {
        // Both permissions are granted before connecting, since the connection needs them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val strap = StrapStandIn(WhoopModel.WHOOP4, address).install()
        app.ble.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4))
        compose.waitUntil(EVENT_WAIT_MS) {
            // Each poll runs 50 ms of main-looper work, so posted connection work can progress
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            vm.live.value.bonded && vm.live.value.heartRate != null
        }
        return strap
    }

    @Test
    fun breathingBuzzesTheStrapWithItsCueOnAndIntervalsNotWithTheirsOff() {
        val strap = connectStrap("C0:11:22:33:44:71")
        // Only the intervals haptics are switched off, by their preference key. Breathing's
        // setting is left alone.
        HapticPrefs.setEnabled(app, "haptics.intervals", false)
        show { IntervalsScreen(vm) }
        start()
        // 41 s passes the first 40 s work round, so the screen is resting.
        compose.mainClock.advanceTimeBy(41_000)
        compose.onNodeWithText("REST").assertExists()
        // Half a second of looper work gives any buzz posted at the switch to rest time to reach
        // the strap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(emptyList<List<Int>>(), strap.buzzes)
        // Breathing replaces the intervals screen in the same activity, on the same connected
        // strap.
        show { BreatheScreen(vm) }
        start()
        // Breathe in, hold, breathe out: the inhale and the exhale buzz.
        compose.mainClock.advanceTimeBy(BreathPattern.LOOP_MS - 1_000L)
        compose.waitUntil(EVENT_WAIT_MS) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); strap.buzzes.size >= 2 }
        // Each buzz is recorded as a list of ints. Both cues send the same single value.
        assertEquals(listOf(listOf(1), listOf(1)), strap.buzzes)
    }

    @Test
    fun theHrvSnapshotStartsFromLiveWhileTheStrapStreams() {
        connectStrap("C0:11:22:33:44:70")
        // Composed with the clock running, unlike the timer screens.
        compose.runOnUiThread { compose.activity.setContent { LiveScreen(vm) {} } }
        compose.onNodeWithText("HRV snapshot").performScrollTo().performClick()
        // Start snapshot lies inside the last scrollable container, so that container is scrolled
        // until the button is composed.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText("Start snapshot"))
        compose.onNodeWithText("Start snapshot").performScrollTo().performClick()
        // The button vanishing after the tap is how the test sees the snapshot has started.
        assertTrue(compose.onAllNodesWithText("Start snapshot").fetchSemanticsNodes().isEmpty())
    }
}
