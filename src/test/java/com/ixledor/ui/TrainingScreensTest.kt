package com.ixledor.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import com.ixledor.data.HrSample
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrainingScreensTest {
    // The launcher activity hosts the screen under test; its own content is replaced.
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(app) }

    /** The screens run clocks and reload loops that never idle: the tests step the clock by hand. */
    private fun show(content: @androidx.compose.runtime.Composable () -> Unit) {
        compose.mainClock.autoAdvance = false
        compose.runOnUiThread { compose.activity.setContent(content = content) }
        compose.mainClock.advanceTimeByFrame()
    }

    @Test
    fun stressShowsTodaysLevelFromStoredHeartRate() {
        // Seven minutes at 72 bpm against the population's resting 60: half the heart-rate rise, level 1.5.
        val now = System.currentTimeMillis() / 1000 - 5
        runBlocking { vm.repo.dao.insertHr(List(420) { HrSample(vm.activeStrapId, now - it, 72) }) }
        show { StressScreen(vm, onOpenBreathe = {}) }
        // The curve is scored off the main thread: step frames until it lands.
        for (i in 0 until 200) {
            if (compose.onAllNodesWithText("1.5").fetchSemanticsNodes().isNotEmpty()) break
            Thread.sleep(25)
            compose.mainClock.advanceTimeByFrame()
        }
        compose.onNodeWithText("1.5").assertExists()
        compose.onNodeWithText("MODERATE").assertExists()
    }
}
