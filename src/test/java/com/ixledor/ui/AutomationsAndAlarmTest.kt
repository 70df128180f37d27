package com.ixledor.ui

import android.app.AlarmManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.ixledor.MainActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.test.core.app.ApplicationProvider
import com.ixledor.alarm.SmartAlarmStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class AutomationsAndAlarmTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    /** Shows [screen] in the launcher activity, over its own view model; the clock moves only when told (the alarm card ticks each minute). */
    private fun open(screen: @Composable (AppViewModel) -> Unit) {
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        compose.mainClock.autoAdvance = false
        compose.runOnUiThread { compose.activity.setContent { screen(vm) } }
        compose.mainClock.advanceTimeByFrame()
    }

    /** The first switch in the card that shows [title]. */
    private fun switchIn(title: String): SemanticsNodeInteraction {
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(title))
        compose.mainClock.advanceTimeByFrame()
        return compose.onAllNodes(isToggleable() and hasAnySibling(hasText(title)))[0]
    }

    @Test
    fun turningTheSmartAlarmOnArmsTheExactAlarmAtTheWindowEnd() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        open { SmartAlarmRouteContent(it) }.run {
            switchIn("Wake me with a smart alarm").performClick()
            compose.mainClock.advanceTimeByFrame()
            compose.onNodeWithText("Window length").assertExists()
            val store = SmartAlarmStore(ctx)
            assertTrue(store.enabled)
            val alarm = shadowOf(ctx.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
            assertEquals(store.scheduledWindowStartMs + store.windowMinutes * 60_000L, alarm.triggerAtTime)
            assertTrue(store.scheduledWindowStartMs > System.currentTimeMillis() - store.windowMinutes * 60_000L)
        }
    }

    @Test
    fun zoneCoachingAndBatteryAlertsAreStoredForTheStrapService() {
        open { AutomationsRouteContent(it) }.run {
            switchIn("HR zone coaching").performClick()
            compose.mainClock.advanceTimeByFrame()
            compose.onNodeWithText("Recovery buzz").assertExists()
            assertTrue(NoopPrefs.zoneCoaching(ctx))
            switchIn("Notify on low and full battery").performClick()
            compose.mainClock.advanceTimeByFrame()
            assertEquals(false, NoopPrefs.batteryAlerts(ctx))
            // The predictive warning hides with the alerts, its stored value kept.
            assertEquals(0, compose.onAllNodes(hasText("Predictive runtime warning")).fetchSemanticsNodes().size)
            assertTrue(NoopPrefs.predictiveBatteryAlerts(ctx))
        }
    }
}
