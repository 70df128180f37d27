/*
 * Exercises three features through their screens: starting an experiment from a journal question,
 * logging a dose, and drafting a coach query from the exercise library. The journal tests check
 * results by reading the journal DAO for the journal device id over a range that spans every date.
 * They poll, because answers are written asynchronously. The coach test reads the draft that the
 * library hands to CoachHandoff.
 */
package com.ixledor.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import com.ixledor.data.JournalEntry
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrendsExperimentScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(app) }

    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) =
        compose.runOnUiThread { compose.activity.setContent(content = content) }

    /**
     * The range from year 0 to 9999 covers every stored day, so the date filter never hides a
     * result.
     */
    private fun journal() = runBlocking { app.repository.dao.journal(JOURNAL_DEVICE_ID, "0000-01-01", "9999-12-31") }

    /**
     * Polls until at least one node carries the text.
     */
    private fun waitText(text: String) = compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun anExperimentIsStartedFromTheJournalAndTodayIsLogged() {
        // Seeds one yes answer to walk, so the journal has a question the screen can turn into an
        // experiment.
        runBlocking { app.repository.upsertJournal(listOf(JournalEntry(JOURNAL_DEVICE_ID, "2024-01-01", "walk", true))) }
        show { InsightsScreen(vm) {} }
        waitText("Start experiment")
        compose.onNodeWithText("Start experiment").performScrollTo().performClick()
        waitText("Day 1 of 14: walk")
        // The last Yes is tapped, since more than one may be shown.
        compose.onAllNodesWithText("Yes").onLast().performScrollTo().performClick()
        // Today's answer is matched by its day key at offset 0, for the walk question, answered
        // yes.
        compose.waitUntil(EVENT_WAIT_MS) { journal().any { it.day == journalDayKey(0L) && it.question == "walk" && it.answeredYes } }
    }

    @Test
    fun aDoseIsLoggedOnTheIntelligenceScreen() {
        show { IntelligenceScreen(vm) }
        waitText("Alcohol")
        // The first + is the one expected to log alcohol, stored as the numeric value 1.0.
        compose.onAllNodesWithText("+").onFirst().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { journal().any { it.question == "alcohol" && it.numericValue == 1.0 } }
        // The screen's running count must show the new dose too.
        waitText("Today: 1")
    }

    @Test
    fun aLibraryExerciseIsDraftedForTheCoach() {
        show { HealthYantraPlanScreen {} }
        compose.onNodeWithText("Open exercise library").performScrollTo().performClick()
        compose.onNodeWithText("Bodyweight squat").performClick()
        compose.onNodeWithText("Draft Coach query").performScrollTo().performClick()
        // consume gives null when nothing was handed over. orEmpty turns that into an empty
        // string, so the assertion fails instead of throwing.
        assertTrue(CoachHandoff.consume().orEmpty().contains("bodyweight squat"))
    }
}
