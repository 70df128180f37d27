/*
 * Opens each guide and Pulse Today from the place the app links to it, using launchPastFirstRun to
 * land on a route, then checks that the screen shows its content and closes or moves on. seen()
 * counts matching nodes without asserting, so it serves both waitUntil polls and plain checks. The
 * scoring test seeds a daily metric for today first, so Today's score tiles have something to
 * click.
 */
package com.ixledor.ui

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.NoopApplication
import com.ixledor.data.DailyMetric
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** The guides and Pulse Today, each opened from where the app offers it. */
@RunWith(RobolectricTestRunner::class)
class GuideScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The application whose repository and active device id the seeded metric uses.
     */
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()

    private fun seen(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun theScoringGuideOpensFromTodaysScoreTiles() {
        // Recovery 70 and strain 9 for today under the active device, so Today draws its Charge
        // tile.
        runBlocking { app.repository.dao.upsertDailyMetrics(listOf(DailyMetric(app.activeDeviceId, LocalDate.now().toString(), recovery = 70.0, strain = 9.0))) }
        launchPastFirstRun("today") {
            // The tile's clickable node is found through its parent carrying the "Charge" text.
            // The test waits for it because the metric loads asynchronously.
            compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodes(hasClickAction() and hasParent(hasText("Charge"))).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasClickAction() and hasParent(hasText("Charge")))[0].performClick()
            compose.onNodeWithText("Scoring guide").assertExists()
            compose.onNodeWithText("Charge, Effort and Rest each score one part of your day.").assertExists()
            compose.onNodeWithText("82").assertExists()
            compose.onNodeWithContentDescription("Close").performClick()
            // Lets the close recompose before absence is checked with a plain assertFalse.
            compose.waitForIdle()
            assertFalse(seen("Scoring guide"))
        }
    }

    @Test
    fun howItWorksOpensFromTheMoreDrawerAndCloses() = launchPastFirstRun("more") {
        // The drawer beside the screen holds the same rows; the first are the More screen's.
        compose.onAllNodesWithText("How it works")[0].performScrollTo().performClick()
        compose.onNodeWithText("From your wearable to your scores").assertExists()
        // Close may be below the fold of the guide, so it is scrolled to first.
        compose.onNodeWithText("Close").performScrollTo().performClick()
        compose.waitUntil(EVENT_WAIT_MS) { seen("Welcome") && !seen("From your wearable to your scores") }
    }

    @Test
    fun pulseTodayOpensFromTheMoreDrawerAndLeadsToTheHealthDetails() = launchPastFirstRun("more") {
        // The drawer repeats the row, and [0] takes the More screen's copy.
        compose.onAllNodesWithText("Pulse Today")[0].performScrollTo().performClick()
        compose.onNodeWithText("Open full health details").performScrollTo().performClick()
        // "Total sleep" appears once the health details screen is open.
        compose.waitUntil(EVENT_WAIT_MS) { seen("Total sleep") }
    }
}
