/*
 * Drives the settings screens inside a launched MainActivity whose content each test replaces,
 * then checks what a tap stored: preference objects, the profile store, the repository's database,
 * shared streams or a written file. One AppViewModel over the test application backs every screen,
 * and data a screen reads is written before show is called so its first composition sees it.
 * Controls are reached by scrolling the single scrollable node to a matcher. The share test reads
 * the intents Robolectric records, and the export test answers the document picker with its own
 * result registry.
 */
package com.ixledor.ui

import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.app.ActivityOptionsCompat
import com.ixledor.ble.PuffinExperiment
import com.ixledor.data.DailyMetric
import com.ixledor.data.HrSample
import java.io.File
import java.util.zip.ZipInputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Built once per test instance from the application context; its active strap id is the one
     * the seeded HR sample below is stored under.
     */
    private val vm = AppViewModel(app)

    // The activity's own content (its start screen) is replaced by the screen under test.
    private fun show(content: @Composable () -> Unit) {
        compose.activityRule.scenario.onActivity { it.setContent(content = content) }
        compose.waitForIdle()
    }
    /**
     * The screen's six callback parameters get empty lambdas, so only the screen and what it
     * stores are observed.
     */
    private fun settings() = show { SettingsScreen(vm, {}, {}, {}, {}, {}, {}) }
    /**
     * onNode demands exactly one scrollable node; performScrollToNode then scrolls it until a node
     * matching the matcher is composed and shown.
     */
    private fun scrollTo(matcher: androidx.compose.ui.test.SemanticsMatcher) =
        compose.onNode(hasScrollAction()).performScrollToNode(matcher)

    @Test
    fun switchingBodyUnitsShowsTheWeightInPounds() {
        settings()
        scrollTo(hasContentDescription("Weight in kilograms"))
        scrollTo(hasText("Imperial"))
        compose.onAllNodesWithText("Imperial")[0].performClick()
        // After the switch the same weight is described in pounds, and the choice is persisted, as
        // read back through NoopPrefs.
        scrollTo(hasContentDescription("Weight, 154 pounds"))
        assertEquals(UnitSystem.IMPERIAL, NoopPrefs.unitSystem(app))
    }

    @Test
    fun theInactivityNudgesActiveHoursAndBuzzCountAreKeptOnAutomations() {
        InactivityPrefs.setBool(app, "inactivity.enabled", true)
        // Written before the screen is composed so it starts from them: 8 * 60 = 480 minutes past
        // midnight shows as 8:00; the end is not set here and reads 17:00.
        InactivityPrefs.setInt(app, "inactivity.activeStartMinutes", 8 * 60)
        show { AutomationsScreen(vm) }
        scrollTo(hasText("From 8:00 to 17:00."))
        scrollTo(hasContentDescription("Buzzes per nudge"))
        // The item's steppers: nudge after, again after, then the buzz count.
        compose.onAllNodes(hasText("+") and hasAnySibling(hasContentDescription("Buzzes per nudge"))).onLast()
            .performSemanticsAction(SemanticsActions.OnClick)
        // One press on the last "+" must store 3; 2 is only the fallback this read returns when
        // nothing is stored.
        assertEquals(3, InactivityPrefs.getInt(app, "inactivity.buzzLoops", 2))
    }

    @Test
    fun aProfileEditIsStoredAndMovesTheAgeBasedMaxHeartRate() {
        settings()
        scrollTo(hasContentDescription("Max heart rate, 187 beats per minute"))
        // The first "+" steps the age from 30 to 31, and the age-based estimate drops from 187 to
        // 186 beats per minute.
        compose.onAllNodesWithText("+")[0].performClick()
        assertEquals(31, ProfileStore.from(app).age)
        scrollTo(hasContentDescription("Max heart rate, 186 beats per minute"))
    }

    @Test
    fun aThemePresetIsAppliedAndStored() {
        settings()
        scrollTo(hasText("Theme preset"))
        // The preset's menu; the chart style pills below it carry the same words.
        compose.onAllNodesWithText("Default")[0].performClick()
        // onLast takes the menu's entry, the last node reading "Classic"; one preset sets both the
        // accent colour and the chart style.
        compose.onAllNodesWithText("Classic").onLast().performClick()
        assertEquals(AccentColor.WHOOP_BLUE, AccentPrefs.color)
        assertEquals(ChartStyle.CLASSIC, ChartStylePrefs.style)
    }

    @Test
    fun aPatternPickedForAnAppForwardsItsNotifications() {
        show { NotificationsSettingsScreen(vm) }
        scrollTo(hasText("WhatsApp"))
        // Picking "Triple" from the first "Off" both enables forwarding for the package and stores
        // three loops.
        compose.onAllNodesWithText("Off")[0].performClick()
        compose.onNodeWithText("Triple").performClick()
        assertTrue(NotifPrefs.appEnabled(app, "com.whatsapp"))
        assertEquals(3, NotifPrefs.appLoops(app, "com.whatsapp"))
    }

    @Test
    fun quietModeIsStoredAndObserved() {
        show { PowerSavingScreen(vm) }
        compose.onNode(isToggleable()).performClick()
        // Lets recomposition and the switch's effects finish before the monitor's state is read.
        compose.waitForIdle()
        assertTrue(QuietMotionMonitor.enabled.value)
    }

    @Test
    fun aManualStepsCoefficientOverridesTheFittedOne() {
        val store = ProfileStore.from(app)
        store.stepsCalibrationCoefficient = 2.0
        // A fitted coefficient of 2.0 at confidence 0.8 is stored first, so the manual value has
        // something to override.
        store.stepsCalibrationConfidence = 0.8
        val rev = mutableStateOf(0)
        show {
            // Reading rev here subscribes this content to it, so the screen's callback, which
            // increments rev, recomposes the screen with the store's new values.
            rev.value
            StepsCalibrationScreen(vm, store, { rev.value++ }, {})
        }
        compose.onNodeWithText("Calibrated from 0 days").assertExists()
        compose.onNodeWithText("+").performClick()
        compose.onNodeWithText("Manual coefficient").assertExists()
        // One "+" step writes 0.1 as the manual coefficient, and the label switches to the manual
        // one.
        assertEquals(0.1, store.stepsManualCoefficient, 1e-9)
    }

    @Test
    fun aDiagnosticsSwitchIsStoredForTheSleepAnalysis() {
        settings()
        scrollTo(hasContentDescription("Sleep staging v2"))
        compose.onNode(hasContentDescription("Sleep staging v2")).performClick()
        assertTrue(PuffinExperiment.from(app).experimentalSleepV2)
    }

    @Test
    fun rawSensorDataTheLogAndTheIssueBundleAreShared() {
        val ts = System.currentTimeMillis() / 1000L - 60
        // Stored under the view model's active strap id, this single sample becomes the whole
        // content of the exported CSV.
        runBlocking { app.repository.dao.insertHr(listOf(HrSample(vm.activeStrapId, ts, 61))) }
        settings()
        // Taps [button] and returns what the share sheet it opens is given.
        fun shared(button: String): java.io.InputStream {
            scrollTo(hasText(button))
            compose.onNodeWithText(button).performScrollTo().performClick()
            // Tapping opens a chooser; this waits until Robolectric has recorded a started
            // activity.
            compose.waitUntil(EVENT_WAIT_MS) { shadowOf(app).peekNextStartedActivity() != null }
            // The chooser carries the send intent in EXTRA_INTENT; nextStartedActivity also
            // removes the entry, so the next call to shared sees only its own share.
            val send = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            return app.contentResolver.openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)!!
        }
        val zip = ZipInputStream(shared("Export raw sensor data"))
        // The archive's first entry is hr.csv: a header, then one row of the seeded timestamp and
        // 61 bpm.
        assertEquals("hr.csv", zip.nextEntry?.name)
        assertEquals("ts,bpm\n$ts,61\n", zip.readBytes().decodeToString())
        val log = shared("Share raw data and log").reader().readText()
        assertTrue(log, log.startsWith("whoop5Detected=false encryptedBond=false\n"))
        val bundle = shared("Share strap log for bug reports").reader().readText()
        assertTrue(bundle, bundle.startsWith("Strap - firmware=- connected=false"))
    }

    @Test
    fun theStreakCountsDaysInARowWithData() {
        val today = LocalDate.now()
        // Yesterday back three days, a gap, then a run of four: today has no data yet and doesn't break the run.
        runBlocking { app.repository.dao.upsertDailyMetrics(listOf(1, 2, 3, 5, 6, 7, 8).map { DailyMetric("", today.minusDays(it.toLong()).toString(), recovery = 50.0) }) }
        settings()
        scrollTo(hasText("Streak"))
        compose.waitUntil(EVENT_WAIT_MS) { compose.onAllNodesWithText("3 days in a row").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Longest: 4 days").assertExists()
    }

    @Test
    fun aTrendsReportOfTheStoredDaysIsExported() {
        val today = LocalDate.now()
        runBlocking {
            // Thirty days back from today: HRV runs from 70 today down to 41 on the oldest day,
            // and resting HR, with integer division, from 60 today down to 60 - 29 / 3 = 51, so
            // both rise toward today.
            app.repository.dao.upsertDailyMetrics((0 until 30).map { DailyMetric("", today.minusDays(it.toLong()).toString(), avgHrv = 70.0 - it, restingHr = 60 - it / 3) })
        }
        val file = File(app.cacheDir, "report.txt")
        val uri = Uri.parse("content://documents/report.txt")
        // The shadow resolver hands out a stream to a real cache file for this uri, so the written
        // report can be read back.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(uri) { file.outputStream() }
        // The document picker: answers each launch with the picked file.
        val owner = object : ActivityResultRegistryOwner {
            override val activityResultRegistry = object : ActivityResultRegistry() {
                override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                    // Every launch is answered at once with the uri as its result, in place of a
                    // real document picker.
                    dispatchResult(requestCode, uri)
                }
            }
        }
        // rememberLauncherForActivityResult reads LocalActivityResultRegistryOwner, so the
        // screen's picker launches go to the registry above.
        show { CompositionLocalProvider(LocalActivityResultRegistryOwner provides owner) { SettingsScreen(vm, {}, {}, {}, {}, {}, {}) } }
        scrollTo(hasText("Export report"))
        compose.onNodeWithText("Export report").performClick()
        // The report is written asynchronously; the HRV row's start marks that it has reached the
        // file.
        compose.waitUntil(EVENT_WAIT_MS) { file.exists() && file.readText().contains("HRV,30,") }
        val text = file.readText()
        assertTrue(text, text.contains("- HRV improving") && text.contains("- Resting HR worsening"))
        // The row's 30, 41 on the oldest day and 70 today come straight from the seeded series; 56
        // matches their mean 55.5 rounded.
        assertTrue(text, text.contains("HRV,30,56,41,${today.minusDays(29)},70,$today,48,63,rising,70,$today,ms"))
    }

    @Test
    fun aFlatSeriesHasNoHeadlineAndMissingMetricsAreLeftOut() {
        val end = LocalDate.of(2024, 3, 31)
        // Recovery alternates between 60.0 and 60.1 over ten days, which the report treats as
        // flat; the single HRV day lies well before the ten-day range and yields no HRV row.
        val days = (0 until 10).map { DailyMetric("", end.minusDays(it.toLong()).toString(), recovery = 60.0 + it % 2 * 0.1) }
        val report = rangeReport(days + DailyMetric("", "2024-02-01", avgHrv = 99.0), end, 10)
        assertEquals(listOf(com.ixledor.analytics.ReportMetric.RECOVERY), report.metrics.map { it.metric })
        assertEquals(com.ixledor.analytics.ReportTrend.FLAT, report.metrics.single().trend)
        assertTrue(report.headlines.isEmpty())
        assertTrue(rangeReport(emptyList(), end, 7).isEmpty)
    }
}
