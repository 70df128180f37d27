/*
 * Tests the coach chat and settings screens against a Python server that is started once for the
 * class. Before each screen is shown, useStandIn saves the Custom provider, its model, the
 * server's base URL and a key. The server is launched on port 0 and prints the URL it listens on
 * as its first line, which startServer reads. Screens are set as the activity's content on the UI
 * thread. until polls for text while stepping the main looper and the Compose clock by hand.
 */
package com.ixledor.ui

import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ixledor.MainActivity
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.NoopApplication
import com.ixledor.data.DailyMetric
import com.ixledor.ai.AiCoach
import com.ixledor.ai.AiKeyStore
import com.ixledor.ai.AiProvider
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The coach screen against the provider stand-in (stubs/ai-server) as its Custom server. */
@RunWith(RobolectricTestRunner::class)
class CoachScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()

    /** The focused message field blinks its cursor for ever: the clock is stepped by hand. */
    private fun until(text: String): Boolean {
        // Uses a wall-clock deadline of EVENT_WAIT_MS. Each pass idles the main looper for 20 ms,
        // advances one frame, checks for the text as a substring, then sleeps 20 ms so the
        // server's reply can arrive.
        val deadline = System.currentTimeMillis() + EVENT_WAIT_MS
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            compose.mainClock.advanceTimeByFrame()
            if (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** The Custom server pointed at the stand-in, with [key] saved. */
    private fun useStandIn(key: String = KEY) {
        CoachProviderPrefs.setProvider(app, AiProvider.CUSTOM)
        CoachProviderPrefs.setModel(app, AiProvider.CUSTOM, "coach-small")
        CoachProviderPrefs.setCustomBaseUrl(app, baseUrl)
        AiKeyStore.write(app, AiProvider.CUSTOM, key)
    }

    @Test
    fun aQuestionStreamsAnAnswerThatIsShownAgainAfterARestart() {
        useStandIn()
        // With autoAdvance off, frames move only through until or an explicit advanceTimeByFrame.
        compose.mainClock.autoAdvance = false
        // The view model is held in state, so replacing it below recomposes the screen with the
        // new one.
        val vm = androidx.compose.runtime.mutableStateOf(CoachViewModel(app))
        compose.runOnUiThread { compose.activity.setContent { CoachScreen(openCoachSettings = {}, viewModel = vm.value) } }
        compose.mainClock.advanceTimeByFrame()
        compose.onNodeWithText("Message").performTextInput("How did I sleep?")
        compose.onNodeWithText("Send").performClick()
        // The expected answer repeats the question and names the model set in useStandIn. "1
        // message(s)" is the count the server reports back.
        val answer = "You asked: \"How did I sleep?\". coach-small read 1 message(s)"
        assertTrue(until(answer))
        // A new view model (as after a restart) loads the stored conversation.
        assertTrue(until("Send"))
        vm.value = CoachViewModel(app)
        assertTrue(until(answer))
    }

    /**
     * The clock runs here: nothing is focused, and performScrollTo, whose scroll is animated, would
     * loop for ever on a paused clock.
     */
    @Test
    fun theModelListLoads() {
        useStandIn()
        val vm = CoachViewModel(app)
        compose.runOnUiThread { compose.activity.setContent { CoachSettingsScreen(vm) } }
        compose.onNodeWithText("Load models").performScrollTo().performClick()
        assertTrue(until("coach-large"))
    }

    @Test
    fun aRejectedKeyShowsTheErrorAndOpensCoachSettings() {
        // This key differs from KEY, which the server was started with, so the server refuses it.
        useStandIn(key = "not-the-key")
        // A draft (as the library leaves it) fills the message field without focusing it.
        CoachHandoff.pendingPrompt = "Hi"
        val vm = CoachViewModel(app)
        var settingsOpened = false
        compose.runOnUiThread { compose.activity.setContent { CoachScreen(openCoachSettings = { settingsOpened = true }, viewModel = vm) } }
        compose.onNodeWithText("Send").performClick()
        assertTrue(until("Custom server rejected the API key. Check it in Coach settings."))
        compose.onNodeWithText("Open Coach settings").performClick()
        assertTrue(settingsOpened)
    }

    @Test
    fun theCoachsDataGivesSleepEfficiencyAsAPercent() {
        // An efficiency of 0.9 must appear as "90%" in the text built for the coach.
        val data = AiCoach(app.repository).buildContext(listOf(DailyMetric("d", "2026-12-10", efficiency = 0.9)))
        assertTrue(data, data.contains("sleep efficiency 90%"))
    }

    companion object {
        private const val KEY = "stand-in-key"
        private lateinit var server: Process
        private lateinit var baseUrl: String

        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Port 0 lets the server pick its own port. redirectErrorStream merges its error
            // output into the stream read below.
            server = ProcessBuilder("python3", File("stubs/ai-server/ai_server.py").absolutePath, "--port", "0", "--key", KEY)
                .redirectErrorStream(true).start()
            // Blocks until the server prints its first line. End of stream means the process
            // exited, and the class setup then fails.
            val line = server.inputStream.bufferedReader().readLine() ?: error("stand-in did not start")
            // The base URL is whatever follows "listening on " in that line.
            baseUrl = line.substringAfter("listening on ").trim()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.destroy()
        }
    }
}
