/*
 * Pairs a WHOOP 4 strap that serves eight hours of history, then waits until its synced data
 * yields a day with a recovery. It checks that a single sleep session and its day's scores are
 * stored, and that Today, Sleep and Trends show them. It also checks that today's steps estimate
 * scales with the manual coefficient held in ProfileStore.
 */
package com.ixledor.ui

import android.Manifest
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import com.ixledor.analytics.RestScorer
import com.ixledor.ble.WhoopModel
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DayAnalysisTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(app) }

    init {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun seen(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aStrapsSyncedNightAndMorningBecomeTheDaysScoresItsNightAndATrendsDay() {
        // Set before syncing. The later check raises it to 4.0 and expects the estimate to double.
        ProfileStore.from(app).stepsManualCoefficient = 2.0
        // Eight hours (480 minutes) of history with resting HR 55, then activeHr 90 over 120
        // active minutes, sent in chunks of 90 records.
        val strap = StrapStandIn(
            WhoopModel.WHOOP4, "C0:11:22:33:44:70", historyMinutes = 8 * 60, restingHr = 55, activeHr = 90, activeMinutes = 120,
            recordsPerChunk = 90,
        ).install()
        vm.ble.startScan(WhoopModel.WHOOP4)
        strap.advertise()
        runUntil { vm.ble.discovered.value.isNotEmpty() }
        vm.connectWhoop(vm.ble.discovered.value.single())
        val repo = app.repository
        // The wait ends once any day of the active device has a recovery.
        runUntil { runBlocking { repo.dao.activeDeviceId()?.let { repo.dao.days(it) }.orEmpty().any { it.recovery != null } } }
        val id = runBlocking { repo.dao.activeDeviceId()!! }
        val night = runBlocking { repo.dao.sleepSessions(id, 0, Long.MAX_VALUE, 10) }.single()
        // The night is the hours at rest, before the morning; the day it ends in holds its scores.
        assertTrue(night.endTs <= System.currentTimeMillis() / 1000 - 85 * 60 && night.endTs - night.startTs >= 3 * 3600)
        // The scores' day is the local date on which the night ends.
        val day = Instant.ofEpochSecond(night.endTs).atZone(ZoneId.systemDefault()).toLocalDate()
        val row = runBlocking { repo.dao.days(id) }.single { it.day == day.toString() }
        // A WHOOP 4's skin temperature is read on its own scale (a night of 300 readings or more).
        assertTrue(row.strain!! > 0.0 && row.deepMin!! > 0.0 && row.remMin!! > 0.0 && row.skinTempC != null)

        compose.runOnUiThread {
            compose.activity.setContent { TodayScreen(vm, {}, UpdateStore(), {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}) }
        }
        // If the night ended on an earlier date, Today is stepped back one day to show it.
        if (day != LocalDate.now()) compose.onAllNodesWithContentDescription("Previous day")[0].performClick()
        compose.waitUntil(EVENT_WAIT_MS) { seen("%.0f%%".format(row.recovery)) }
        // Rest and effort are formatted with the same helpers the screen uses, so the expected
        // text matches what is shown.
        assertTrue(seen("%.0f%%".format(RestScorer.restFromDaily(row))) && seen(UnitFormatter.effortDisplay(row.strain!!, EffortScale.HUNDRED)))
        // Today's steps are the day's wrist motion times the manual coefficient.
        runUntil { stepsEstimateForDay(app, ProfileStore.from(app), day.toString()) != null }
        val steps = stepsEstimateForDay(app, ProfileStore.from(app), day.toString())!!
        ProfileStore.from(app).stepsManualCoefficient = 4.0
        // Doubling the coefficient from 2.0 to 4.0 must double the estimate within one step, for
        // example 1 500 steps becoming 3 000.
        assertTrue(kotlin.math.abs(stepsEstimateForDay(app, ProfileStore.from(app), day.toString())!! - 2 * steps) <= 1)

        compose.runOnUiThread { compose.activity.setContent { SleepScreen(vm, {}, {}) } }
        compose.waitUntil(EVENT_WAIT_MS) { seen("Asleep ") }
        compose.runOnUiThread { compose.activity.setContent { TrendsScreen(vm) } }
        // Either count is accepted, as the synced history may put data on one or two of the last
        // seven days.
        compose.waitUntil(EVENT_WAIT_MS) { seen("1 of the last 7 days have data") || seen("2 of the last 7 days have data") }
    }
}
