/*
 * Drives the trends, insights, settings and today screens of MainActivity under Robolectric, and
 * also tests the helpers resolveMetric and periodChange directly. Each UI test first writes rows
 * through the view model's repository. It then replaces the activity's content with one screen
 * built on that same view model and waits for text showing that the stored data has loaded. Dates
 * are kept as strings counted back from today, so the expected values hold on any day the tests
 * run.
 */
package com.ixledor.ui

import android.app.Application
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.data.CycleTrackingStore
import com.ixledor.data.DailyMetric
import com.ixledor.data.JournalEntry
import com.ixledor.data.PairedDeviceRow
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
class TrendsScreensTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Built on first use inside a test body, so the rows a test writes and the screen it shows
     * share this instance and its repository.
     */
    private val vm by lazy { AppViewModel(app) }
    private val today = LocalDate.now()
    /**
     * Gives ISO dates, such as day(1) for yesterday, in the string form the stored rows and the
     * assertions use.
     */
    private fun day(ago: Long) = today.minusDays(ago).toString()

    /** Six weeks of days on the active strap: charge 60 in the last week, 30 before. */
    private fun storeWeeks() = runBlocking {
        vm.repo.dao.upsertPairedDevice(PairedDeviceRow("strap-1", "whoop", "4.0", null, null, "ble", "", "active", 0L, 0L))
        // ago runs from 0 to 41. Days 0 to 6 hold 60 and the other 35 days hold 30, so the 7-day
        // range has only 60s and each of the last 30 days has a row.
        vm.repo.dao.upsertDailyMetrics((0L until 42L).map { ago ->
            DailyMetric("strap-1", day(ago), recovery = if (ago < 7) 60.0 else 30.0, avgHrv = 50.0, restingHr = 55)
        })
    }

    /**
     * Matches exact text across all nodes. It returns false when nothing matches rather than
     * throwing, so it can serve as a waitUntil condition.
     */
    private fun seen(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun trendsShowTheStoredValuesOver7And30Days() {
        storeWeeks()
        compose.runOnUiThread { compose.activity.setContent { TrendsScreen(vm) } }
        // The coverage line appears only once the rows have loaded; the 7-day value checked next
        // is the mean of seven 60s.
        compose.waitUntil(EVENT_WAIT_MS) { seen("7 of the last 7 days have data") }
        assertTrue(seen("60"))
        compose.onNodeWithText("30D").performClick()
        compose.waitUntil(EVENT_WAIT_MS) { seen("30 of the last 30 days have data") }
        // (7 × 60 + 23 × 30) / 30 = 37
        assertTrue(seen("37"))
    }

    @Test
    fun aThinRangeWidensToTheLatestDays() {
        // The rows are 20 and 19 days old. None falls in the last 7 days, so the week widens to
        // these latest days; both lie within 30 days, so that range is not widened.
        val rows = listOf(DailyMetric("s", day(20), recovery = 40.0), DailyMetric("s", day(19), recovery = 50.0))
        val week = resolveMetric(rows, 7, today) { it.recovery }
        assertTrue(week.widened)
        assertEquals(listOf(40.0, 50.0), week.values)
        assertEquals(false, resolveMetric(rows, 30, today) { it.recovery }.widened)
        // Going from 40 to 50 is a rise of 10 on 40, or 25 percent. A single value has nothing to
        // compare with, so it gives null.
        assertEquals(25.0, periodChange(listOf(40.0, 50.0))!!, 1e-9)
        assertNull(periodChange(listOf(40.0)))
    }

    @Test
    fun aJournalEntryIsSavedAndAnExperimentsEffectShown() {
        storeWeeks()
        // A "walk" experiment started a week ago, walked on each day since: the mornings after
        // charge 60 against the 30 of the two weeks before the start.
        runBlocking { vm.repo.upsertJournal((1L..7L).map { JournalEntry(JOURNAL_DEVICE_ID, day(it), "walk", true) }) }
        app.saveExperimentString("noop.experiment.behaviour", "walk")
        // A start 7 days ago makes today the eighth of the 14 days, which the wait below checks.
        app.saveExperimentString("noop.experiment.startedDay", day(7))
        compose.runOnUiThread { compose.activity.setContent { InsightsScreen(vm) {} } }
        // The journal's row loads on its own, above the experiment: the list has settled once both show.
        compose.waitUntil(EVENT_WAIT_MS) { seen("Day 8 of 14: walk") && seen("walk") }
        // Answering Yes for today gives eight yes days: the seven stored plus today. The wait then
        // reads today's row back from the database.
        compose.onAllNodesWithText("Yes").onFirst().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { runBlocking { vm.repo.dao.journal(JOURNAL_DEVICE_ID, day(0), day(0)) }.singleOrNull()?.answeredYes == true }
        // performScrollToNode fails when no item holds this exact text, so these two lines act as
        // the assertions on the effect.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Charge after 8 yes days: 60.0"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Charge up 30.0 against your baseline"))
    }

    @Test
    fun theModelComparisonOpensFromSettings() {
        compose.runOnUiThread { compose.activity.setContent { SettingsScreen(vm, {}, {}, {}, {}, {}, {}) } }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("WHOOP 4.0 vs 5.0"))
        // The row sits low in the strap card, an item taller than the screen: scrolled to within it.
        compose.onNodeWithText("WHOOP 4.0 vs 5.0").performScrollTo().performClick()
        compose.onNodeWithText("What this app reads from each strap").assertExists()
        compose.onNodeWithText("Close").performScrollTo().performClick()
        assertTrue(compose.onAllNodesWithText("What this app reads from each strap").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun cycleTrackingTurnedOnFromTodayShowsThePhaseOfALoggedStart() {
        // Logs two starts 28 days apart, the later one 28 days ago. refreshCycle loads them before
        // the screen is built.
        runBlocking { CycleTrackingStore(vm.repo).run { log(day(56)); log(day(28)) } }
        vm.refreshCycle()
        compose.runOnUiThread { compose.activity.setContent { TodayScreen(vm, {}, UpdateStore(), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) } }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Turn on"))
        compose.onNodeWithText("Turn on").performScrollTo().performClick()
        // Counting the start 28 days ago as day 1 makes today day 29.
        compose.waitUntil(EVENT_WAIT_MS) { seen("Day 29") }
        compose.onNodeWithText("Log start").performScrollTo().performClick()
        // Logging today begins a new cycle at Day 1 in the Follicular phase. The start list,
        // oldest first, then ends with today.
        compose.waitUntil(EVENT_WAIT_MS) { seen("Follicular") }
        assertTrue(seen("Day 1"))
        assertEquals(listOf(day(56), day(28), day(0)), vm.periodStarts.value)
    }
}
