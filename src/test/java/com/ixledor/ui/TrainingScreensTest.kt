package com.ixledor.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixledor.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Opens the app (past the terms and the welcome) on [route]. */
    private fun open(route: String): ActivityScenario<MainActivity> {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        HealthYantraWellness.set(ctx, "termsAccepted", Terms.CURRENT_VERSION)
        HealthYantraWellness.set(ctx, "welcomeComplete", "yes")
        @Suppress("RestrictedApi")
        val id = NavDestination.createRoute(route).hashCode()
        val intent = Intent(ctx, MainActivity::class.java).putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, id))
        return ActivityScenario.launch(intent)
    }

    @Test
    fun breathingSessionRunsToTheEnd() {
        open(Destination.Breathe.route).use {
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText("Start").performClick()
            compose.mainClock.advanceTimeBy(1_000)
            compose.onNodeWithText("Breathe in").assertExists()
            compose.mainClock.advanceTimeBy(4L * BreathPattern.LOOP_MS)
            compose.onNodeWithText("Session complete").assertExists()
            compose.onNodeWithText("Start").assertExists()
        }
    }

    @Test
    fun intervalTimerRunsToTheEnd() {
        open(Destination.Intervals.route).use {
            compose.mainClock.autoAdvance = false
            compose.onNodeWithText("Start").performClick()
            compose.mainClock.advanceTimeBy(2_000)
            compose.onNodeWithText("Pause").assertExists()
            // 8 rounds of 40 s work with 20 s rest between them.
            compose.mainClock.advanceTimeBy(IntervalTimer.totalPlanned(40, 20, 8) * 1_000L)
            compose.onNodeWithText("SESSION DONE").assertExists()
        }
    }
}
