package com.ixledor.ui

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.NoopApplication
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveSessionTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [done], running what the main looper has due (its clock holds: the session counts the seconds it is stepped). */
    private fun until(done: () -> Boolean) = compose.waitUntil(EVENT_WAIT_MS) { shadowOf(Looper.getMainLooper()).idle(); done() }

    private fun waitFor(text: String) = until { shown(text) }

    /** The launcher activity past the first run, on Today; Start live session opens the session. */
    private fun startFromToday(test: () -> Unit) {
        launchPastFirstRun("today") {
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Start live session"))
            compose.onNodeWithText("Start live session").performClick()
            waitFor("Zone 2 · 108–126 bpm")
            test()
        }
    }

    private fun passes(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun aSessionCuesTheStrapAsTheHeartRateLeavesTheBandWhileItsSwitchIsOnAndIsListedAfterARelaunch() {
        LiveSessionPrefs.setEnabled(app, true)
        // Zone 2 of a 180 bpm max: 108 to 126 bpm.
        ProfileStore.from(app).hrMaxOverride = 180
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:90").install()
        app.ble.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, WhoopModel.WHOOP4))
        runUntil { app.ble.state.value.bonded && app.ble.state.value.lastSyncAt != null && !app.ble.state.value.backfilling }
        startFromToday {
            // The strap's live 60 bpm is under the floor: a double buzz.
            until { strap.buzzes.isNotEmpty() }
            passes(10)
            strap.heartRate(115)
            waitFor("In the band")
            passes(20)
            strap.heartRate(140)
            until { strap.buzzes.size == 2 }
            // Staying above gives no second cue.
            strap.heartRate(145)
            waitFor("145 bpm")
            passes(5)
            // With Automations > Haptics > Live session off, neither crossing buzzes.
            HapticPrefs.setEnabled(app, "haptics.liveSession", false)
            strap.heartRate(100)
            waitFor("Below the band")
            passes(3)
            strap.heartRate(150)
            waitFor("150 bpm")
            passes(5)
            compose.onNodeWithText("End").performClick()
            waitFor("Recent sessions")
            assertEquals(listOf(listOf(2), listOf(3)), strap.buzzes)
        }
        startFromToday {
            waitFor("Push 1 · ease off 1")
            // In the band 20 s, below 10 + 3 s, above 5 + 5 s.
            listOf("0:20", "0:13", "0:10").forEach { compose.onNodeWithText(it).assertExists() }
        }
    }
}
