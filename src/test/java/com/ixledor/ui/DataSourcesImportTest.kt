/*
 * Tests the Data sources screen's imports from start to finish. A test taps a card's button,
 * answers the document picker's started activity with a file URI through Robolectric's shadow,
 * then reads the outcome from the latest toast and the database. Health Connect is replaced
 * through HealthConnectImporter's sdkStatusOf and clientFactory hooks, which are set before the
 * screen is shown. Imports post their results back to the main thread, so every wait idles the
 * main looper while it polls.
 */
package com.ixledor.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.StepsRecord
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.ixledor.EVENT_WAIT_MS
import com.ixledor.MainActivity
import com.ixledor.NoopApplication
import com.ixledor.ble.PuffinExperiment
import com.ixledor.data.DailyMetric
import com.ixledor.data.PairedDeviceRow
import com.ixledor.ingest.AppleHealthImporter
import com.ixledor.ingest.HealthConnectImporter
import com.ixledor.ingest.WhoopCsvImporter
import com.ixledor.stubs.HealthConnectStandIn
import java.io.File
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executor
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The imports the user starts from the Data sources screen: tap the card's button, pick a file, read the outcome. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class DataSourcesImportTest {
    // Work the screen launches resumes on the main thread, as on a phone, not on the thread that finished it.
    @get:Rule val compose = createAndroidComposeRule<MainActivity>(kotlinx.coroutines.Dispatchers.Main)
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(app) }
    /**
     * The clientFactory hook hands this object to the importer. The tests add granted permissions
     * and records to it and read back what was written.
     */
    private val hc = HealthConnectStandIn()

    @Before fun show() {
        // Both hooks are set before setContent, so the screen sees Health Connect available from
        // its first composition.
        HealthConnectImporter.sdkStatusOf = { HealthConnectClient.SDK_AVAILABLE }
        HealthConnectImporter.clientFactory = { hc }
        compose.runOnUiThread { compose.activity.setContent { DataSourcesScreen(vm) } }
    }

    /**
     * Writes a zip to the cache directory with one entry per pair: the first item is the entry
     * name, the second its text.
     */
    private fun zip(name: String, vararg entries: Pair<String, String>) = File(app.cacheDir, name).apply {
        ZipOutputStream(outputStream()).use { z -> entries.forEach { (n, t) -> z.putNextEntry(ZipEntry(n)); z.write(t.toByteArray()) } }
    }

    private fun tap(text: String) {
        // performScrollToNode scrolls the container until the button is present, and
        // performScrollTo then brings the button fully into view before the click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /** Waits for [done], running what the imports post back to the main thread meanwhile. */
    private fun until(done: () -> Boolean) = compose.waitUntil(EVENT_WAIT_MS) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    private fun toast(): String {
        // Returns the latest toast's text and resets the shadow, so the next call cannot see this
        // toast again.
        until { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    /** Taps [button], picks [file] in the document picker and returns the toast that reports the outcome. */
    private fun import(button: String, file: File): String {
        tap(button)
        val shadow = shadowOf(compose.activity as Activity)
        // The activity started for a result is the document picker. Answering it with RESULT_OK
        // and the file's URI feeds the screen's result handler.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return toast()
    }

    @Test
    fun whoopAndWearableExportsImportFromTheirCardsAndABadFileReportsItsError() = runBlocking {
        // One cycle row with recovery 64, resting heart rate 52, day strain 12.6 and sleep
        // performance 88.
        val whoop = zip("my_whoop_data.zip",
            "physiological_cycles.csv" to "Cycle start time,Cycle end time,Cycle timezone,Recovery score %,Resting heart rate (bpm),Day Strain,Sleep performance %\n" +
                "2024-03-01 07:00:00,2024-03-02 07:00:00,UTC+01:00,64,52,12.6,88\n")
        assertTrue(import("Import WHOOP export", whoop).startsWith("Imported 1 days"))
        assertEquals(1, vm.repo.dao.daysCount(WhoopCsvImporter.SOURCE))
        compose.onNodeWithText("1 days").assertExists()
        // With no strap paired, the imported day is among the days Today, Sleep and Trends read, its strain on the 0-100 scale.
        until { vm.recentDays.value.any { it.day == "2024-03-01" } }
        // The file's day strain of 12.6 must read 60.0 here, within 1e-9.
        assertEquals(60.0, vm.recentDays.value.single().strain!!, 1e-9)
        assertEquals(listOf("2024-03-01"), vm.trendsDays().map { it.day })
        // The sleep performance of 88 from the file must appear under its day in the imported
        // sleep series.
        assertEquals(mapOf("2024-03-01" to 88.0), importedSleepSeries(vm).performance)
        val notes = File(app.cacheDir, "notes.csv").apply { writeText("a,b\n1,2\n") }
        // A CSV without WHOOP's columns imports nothing, and the toast carries the error.
        assertEquals("No WHOOP cycles, sleeps or workouts found", import("Import WHOOP export", notes))

        // A Fitbit steps file nested inside Takeout folders. Its 500 steps must land under the
        // "fitbit" source.
        val fitbit = zip("takeout.zip", "Takeout/Fitbit/Global Export Data/steps-2024-03-01.json" to
            """[{"dateTime":"03/01/24 10:00:00","value":"500"}]""")
        assertTrue(import("Import Fitbit, Garmin or Oura export", fitbit).startsWith("Imported"))
        assertEquals(500, vm.repo.dao.days("fitbit").single().steps)
    }

    @Test
    fun theStrapsLiveCardTurnsOnItsHeartRateBroadcast() {
        // No strap is connected, yet the broadcast toggle is still shown and its setting is stored
        // in PuffinExperiment.
        compose.onNodeWithText("Not connected. Open Live to pair.").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasContentDescription("Broadcast heart rate"))
        compose.onNode(hasContentDescription("Broadcast heart rate")).performScrollTo().performClick()
        assertTrue(PuffinExperiment.from(app).broadcastHr)
    }

    @Test
    fun appleHealthExportImportsAndIsRemovedBehindAConfirm() = runBlocking {
        val xml = File(app.cacheDir, "export.xml").apply {
            writeText("""<HealthData>
 <Record type="HKQuantityTypeIdentifierStepCount" unit="count" startDate="2024-03-01 09:00:00 +0000" endDate="2024-03-01 09:10:00 +0000" value="1200"/>
 <Record type="HKQuantityTypeIdentifierHeartRate" unit="count/min" startDate="2024-03-01 09:05:00 +0000" endDate="2024-03-01 09:05:00 +0000" value="98"/>
 <Workout workoutActivityType="HKWorkoutActivityTypeCycling" startDate="2024-03-01 12:00:00 +0000" endDate="2024-03-01 13:00:00 +0000"/>
</HealthData>""")
        }
        val dao = vm.repo.dao
        val apple = AppleHealthImporter.SOURCE
        // Sums every kind of row the Apple import can leave: daily rows, workouts, days, and up to
        // 10 heart-rate samples. After removal the sum must be 0.
        suspend fun held() = dao.appleDailyCount(apple, "0000-01-01", "9999-12-31") + dao.workoutsCount(apple, 0, Long.MAX_VALUE) +
            dao.daysCount(apple) + dao.hrSamples(apple, 0, Long.MAX_VALUE, 10).size
        import("Import Apple Health export", xml)
        assertEquals(1, dao.workoutsCount(apple, 0, Long.MAX_VALUE))
        // The 1200-step record must reach the recent days the view model exposes.
        until { vm.recentDays.value.any { it.day == "2024-03-01" && it.steps == 1200 } }
        tap("Remove imported data")
        // The confirm dialog's Remove button. Data is removed only after this tap.
        compose.onNodeWithText("Remove").performClick()
        assertEquals("Removed Apple Health imported data.", toast())
        assertEquals(0, held())
    }

    @Test
    fun healthConnectImportsFromItsCardThenAutoSyncWritesTheStrapsDaysBack() = runBlocking {
        // With an executor that runs each task on the calling thread, WorkManager completes the
        // sync's run inside the test's wait.
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        // A connected WHOOP with one day at resting heart rate 52 is the data that write-back
        // should send to Health Connect.
        vm.registerDevice(PairedDeviceRow("whoop-1", "WHOOP", "WHOOP4", null, null, "ble", "hr", "paired", 0, 0), connected = true)
        vm.repo.dao.upsertDailyMetrics(listOf(DailyMetric("whoop-1", "2024-03-01", restingHr = 52)))
        vm.setHealthConnectAutoSync(true)
        vm.setHealthConnectWriteBack(true)
        // Grants every import category's read permissions plus the write permissions, so both the
        // import and the write-back can run.
        hc.granted = HealthConnectImporter.permissionsFor(HealthConnectImporter.ImportCategory.entries.toSet()) + HealthConnectAdapter.WRITE_PERMISSIONS
        // Midnight UTC one day back. The steps record runs from 10:00 to 11:00 of that day, at 36
        // 000 and 39 600 seconds after it.
        val t0 = Instant.now().truncatedTo(ChronoUnit.DAYS).minus(1, ChronoUnit.DAYS)
        hc.records += StepsRecord(t0.plusSeconds(36_000), ZoneOffset.UTC, t0.plusSeconds(39_600), ZoneOffset.UTC, 4000, hc.metadataFrom("com.phone"))
        // Reset so the toast awaited below belongs to this import.
        ShadowToast.reset()
        tap("Import from Health Connect")
        assertTrue(toast().isNotEmpty())
        assertEquals(4000, vm.repo.dao.days(HealthConnectImporter.SOURCE).single().steps)
        // With auto-sync on, the import starts the periodic sync, whose run writes the strap's days back.
        until { hc.records.any { it is RestingHeartRateRecord } && HealthConnectSync.writebackStatus(app).code == "OK" }
    }
}
