/*
 * Runs the Sleep screen inside MainActivity against the view model's repository: it stores sleep
 * sessions and daily metrics, sets the screen content on the UI thread, taps through edits,
 * deletes, naps and nap detection, and checks the stored sessions through
 * computedSleepSessionsUnion. Times are built in the system zone on yesterday's date. The platform
 * date and time dialogs are driven through Robolectric's ShadowDialog, since they are not in the
 * Compose tree. Edits and deletes are reverted through Undo, and checks wait on text or stored
 * rows because loading and writing run asynchronously.
 */
package com.ixledor.ui

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import com.ixledor.data.DailyMetric
import com.ixledor.data.GravitySample
import com.ixledor.data.HrRow
import com.ixledor.data.SleepSession
import com.ixledor.data.StreamBatch
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SleepScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Lazy, so the view model is only built inside a test, after the rule has launched the
     * activity.
     */
    private val vm by lazy { AppViewModel(app) }

    private val day = LocalDate.now().minusDays(1)
    /**
     * Epoch seconds for yesterday at h:m in the system zone.
     */
    private fun at(h: Int, m: Int) = day.atTime(h, m).atZone(ZoneId.systemDefault()).toEpochSecond()

    /** Yesterday's night in two fragments, 00:30-04:00 and 04:30-09:00, on the Sleep screen. */
    private fun showNight(): List<SleepSession> {
        val night = listOf(SleepSession(vm.activeStrapId, at(0, 30), at(4, 0)), SleepSession(vm.activeStrapId, at(4, 30), at(9, 0)))
        runBlocking { night.forEach { vm.repo.dao.insertSleepSession(it) } }
        // setContent has to run on the main thread.
        compose.runOnUiThread { compose.activity.setContent { SleepScreen(vm, {}, {}) } }
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("Edit times").fetchSemanticsNodes().isNotEmpty() }
        return night
    }

    private fun stored(): List<Pair<Long, Long>> = runBlocking {
        // All sessions from epoch 0 to 23:00 yesterday, as effective start and end pairs, earliest
        // first.
        vm.repo.computedSleepSessionsUnion(vm.activeStrapId, 0, at(23, 0)).map { it.effectiveStartTs to it.endTs }.sortedBy { it.first }
    }

    private fun waitFor(text: String) = compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theSleepSectionOrderADropKeptIsShownAfterARestart() {
        // What a drop of Sleep marks onto Stages stores.
        SleepSectionOrder.save(app, SleepSection.defaultOrder.movedSleepSection(SleepSection.SLEEP_MARKS, SleepSection.STAGES))
        showNight()
        // A smaller top is higher on the screen, so Stages above Sleep marks shows the stored
        // order was applied.
        fun top(title: String) = compose.onNodeWithText(title).fetchSemanticsNode().boundsInRoot.top
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Stages"))
        assert(top("Stages") < top("Sleep marks"))
    }

    /** Edit times > Wake time: the night's day at 03:30, then Save. */
    private fun wakeAt0330() {
        compose.onNodeWithText("Edit times").performClick()
        compose.onNodeWithText("Wake time", substring = true).performClick()
        compose.waitForIdle()
        compose.runOnUiThread {
            // The date dialog is confirmed unchanged, keeping the night's day; the time dialog is
            // set to 03:30 and confirmed, each taken as the last shown of its type.
            ShadowDialog.getShownDialogs().filterIsInstance<DatePickerDialog>().last().let { it.onClick(it, DialogInterface.BUTTON_POSITIVE) }
            ShadowDialog.getShownDialogs().filterIsInstance<TimePickerDialog>().last().let { it.updateTime(3, 30); it.onClick(it, DialogInterface.BUTTON_POSITIVE) }
        }
        compose.onNodeWithText("03:30", substring = true).assertExists()
        compose.onNodeWithText("Save").performClick()
    }

    @Test
    fun aNightsWakeTimeIsEditedThroughThePickersAndUndone() {
        showNight()
        wakeAt0330()
        // The later fragment falls outside the new times: that is confirmed first.
        compose.onNodeWithText("Parts of this night", substring = true).assertExists()
        compose.onNodeWithText("Save").performClick()
        waitFor("Night edited")
        // The first fragment is cut to 00:30-03:30 and the 04:30-09:00 one goes.
        compose.waitUntil(EVENT_WAIT_MS) { stored() == listOf(at(0, 30) to at(3, 30)) }

        compose.onNodeWithText("Undo").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { stored().size == 2 }
        // Undo brings back the dropped fragment while the edited first one keeps its new end.
        assertEquals(listOf(at(0, 30) to at(3, 30), at(4, 30) to at(9, 0)), stored())
    }

    /** An imported night 00:30-08:00 (its day at 90 %), 7 h 30 m asleep at 90 % by its [stages] or else by its day's stage minutes, woken at 03:30. */
    private fun editImportedNight(source: String, stages: String?) {
        runBlocking {
            // The bed window 00:30-08:00 is 7.5 h, and the day's light, deep and REM minutes 300 +
            // 60 + 90 = 450 are 7h 30m, so either source gives the first total.
            vm.repo.dao.insertSleepSession(SleepSession(source, at(0, 30), at(8, 0), stages).copy(efficiency = 0.9))
            vm.repo.dao.upsertDailyMetrics(listOf(DailyMetric(source, day.toString(), efficiency = 0.9, lightMin = 300.0, deepMin = 60.0, remMin = 90.0)))
        }
        compose.runOnUiThread { compose.activity.setContent { SleepScreen(vm, {}, {}) } }
        waitFor("Asleep 7h 30m")
        wakeAt0330()
        // Its totals, and its efficiency, are those of its new window.
        waitFor("Asleep 3h 00m")
        // After waking at 03:30 the window is 3 h and all of it counts as asleep, hence 100%.
        waitFor("Efficiency 100% · In bed 3h 00m")
        // Night detail's Efficiency row reads the same, no longer its day's figure.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Night detail"))
        waitFor("100 %")
    }

    /**
     * The stage list marks the whole night light, so only its three hours inside 00:30-03:30
     * count.
     */
    @Test
    fun anEditedImportedNightCountsOnlyTheStagesInsideItsTimes() =
        editImportedNight("apple-health", """[{"start":${at(0, 30)},"end":${at(8, 0)},"stage":"light"}]""")

    /**
     * With no stage list, the day's stored stage minutes must not be taken for the shorter night.
     */
    @Test
    fun anEditedImportedNightWithoutStagesNoLongerTakesItsDaysStageMinutes() = editImportedNight("whoop-export", null)

    @Test
    fun aDeletedSleepIsRestoredByUndo() {
        showNight()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Delete this sleep? You can undo it.").assertExists()
        // The last "Delete" is the dialog's confirm button, after the screen's own Delete.
        compose.onAllNodesWithText("Delete").onLast().performClick()
        waitFor("Sleep deleted")
        // The night's main (longest) fragment goes.
        compose.waitUntil(EVENT_WAIT_MS) { stored() == listOf(at(0, 30) to at(4, 0)) }

        compose.onNodeWithText("Undo").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { stored().size == 2 }
    }

    @Test
    fun aLoggedNapShowsOnTheSleepScreenAndIsKept() {
        showNight()
        compose.onNodeWithText("Log a nap").performClick()
        compose.onNodeWithText("30 min").performClick()
        // Stored under the id the Sleep screen reads, it becomes today's sleep there.
        waitFor("Asleep 0h 30m")
        val now = System.currentTimeMillis() / 1000
        // A fresh view model reads the stored nap back, so it outlives the first one; 30 minutes
        // are 1800 seconds.
        val kept = runBlocking { AppViewModel(app).let { it.repo.computedSleepSessionsUnion(it.activeStrapId, now - 3600, now + 60) } }
        assertEquals(listOf(1800L), kept.map { it.endTs - it.startTs })
    }

    @Test
    fun aDetectedNapIsAcceptedFromTheSleepScreen() {
        val now = System.currentTimeMillis() / 1000
        val t0 = now - 3 * 3600
        val hr = mutableListOf<HrRow>()
        val g = mutableListOf<GravitySample>()
        // Moving about at 72 bpm, but still at 52 bpm from the 60th to the 100th minute.
        for (s in 0 until 3 * 3600 step 10) {
            val napping = s / 60 in 60 until 100
            hr += HrRow(t0 + s, if (napping) 52 else 72)
            g += GravitySample(vm.activeStrapId, t0 + s, if (napping || s / 10 % 2 == 0) 0.0 else 0.4, 0.0, 1.0)
        }
        runBlocking { vm.repo.insert(StreamBatch(hr = hr, gravity = g), vm.activeStrapId) }
        compose.runOnUiThread { compose.activity.setContent { SleepScreen(vm, {}, {}) } }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Detect naps"))
        compose.onNode(isToggleable()).performScrollTo().performClick()
        waitFor("Accept")
        compose.onNodeWithText("Accept").performScrollTo().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("Accept").fetchSemanticsNodes().isEmpty() }
        val stored = runBlocking { vm.repo.computedSleepSessionsUnion(vm.activeStrapId, now - 86_400, now) }
        assertEquals(1, stored.size)
        // The accepted nap must last 40 minutes, 2400 s, within 600 s.
        assertEquals(40 * 60.0, (stored.single().endTs - stored.single().startTs).toDouble(), 600.0)
    }
}
