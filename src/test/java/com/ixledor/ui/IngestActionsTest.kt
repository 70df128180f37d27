/*
 * Exercises the import and export actions: a GPX workout import, Health Connect write-back through
 * HealthConnectImporter with its SDK status and client factory replaced, and the daily debug
 * export run by WorkManager. WorkManager is initialised with an executor that runs each task at
 * once on the calling thread, so scheduled, enqueued and cancelled states can be read right after
 * each call. The UI action objects take the app context or a settings object plus a fresh
 * mutableStateOf holding the prior value, and they write the same stored settings the scheduler
 * reads.
 */
package com.ixledor.ui

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ixledor.NoopApplication
import com.ixledor.data.DailyMetric
import com.ixledor.data.PairedDeviceRow
import com.ixledor.ingest.HealthConnectImporter
import com.ixledor.runUntil
import com.ixledor.stubs.HealthConnectStandIn
import java.io.File
import java.time.LocalDateTime
import java.util.concurrent.Executor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IngestActionsTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm = AppViewModel(app)

    @Test
    fun workoutFileImportRegistersTheSourceAndReloadsWorkouts() = runBlocking {
        // A cycling track with two points ten minutes apart.
        val gpx = File(app.cacheDir, "ride.gpx").apply {
            writeText("""<gpx><trk><type>cycling</type><trkseg>
                <trkpt lat="52.0" lon="4.0"><time>2024-03-01T08:00:00Z</time></trkpt>
                <trkpt lat="52.01" lon="4.0"><time>2024-03-01T08:10:00Z</time></trkpt>
                </trkseg></trk></gpx>""")
        }
        val s = ActivityFileImport(app, Uri.fromFile(gpx), vm).run()
        assertTrue(s.totalRows > 0)
        // The import registers a device row under the "activity-file" id.
        val row = vm.repo.dao.pairedDevice("activity-file")!!
        assertEquals("Workout files" to "paired", row.nickname to row.status)
        // single() also fails unless exactly one workout was loaded.
        assertEquals("cycling", vm.workouts.value.single().sport)
        // A file with nothing in it registers nothing new and reports its error.
        val empty = File(app.cacheDir, "empty.gpx").apply { writeText("<gpx></gpx>") }
        assertEquals(0, ActivityFileImport(app, Uri.fromFile(empty), vm).run().totalRows)
    }

    @Test
    fun writeBackRunsOnlyWhenOnAndKeepsItsStatus() = runBlocking {
        val hc = HealthConnectStandIn()
        // These replaced hooks make the importer see the SDK as available and use the test client.
        HealthConnectImporter.sdkStatusOf = { HealthConnectClient.SDK_AVAILABLE }
        HealthConnectImporter.clientFactory = { hc }
        vm.registerDevice(PairedDeviceRow("whoop-1", "WHOOP", "WHOOP4", null, null, "ble", "hr", "paired", 0, 0), connected = true)
        // Gives the registered device one resting heart rate, which becomes the single record
        // written later.
        vm.repo.dao.upsertDailyMetrics(listOf(DailyMetric("whoop-1", "2024-03-01", restingHr = 52)))
        vm.runHealthConnectBackfillIfNeeded(app, force = true)
        assertEquals("", vm.hcWritebackStatus.value.code)
        vm.setHealthConnectWriteBack(true)
        vm.runHealthConnectBackfillIfNeeded(app, force = true)
        // Write-back is now on, but the test client grants no permission yet.
        assertEquals("PERMISSION_DENIED", vm.hcWritebackStatus.value.code)
        hc.granted = setOf(HealthPermission.getWritePermission(RestingHeartRateRecord::class))
        // Not forced, yet it writes, because no backfill has succeeded so far.
        vm.runHealthConnectBackfillIfNeeded(app, force = false)
        assertEquals(1, hc.records.size)
        assertEquals("OK" to 1, vm.hcWritebackStatus.value.let { it.code to it.written })
        // Once backfilled, only a forced run writes again.
        hc.records.clear()
        vm.runHealthConnectBackfillIfNeeded(app)
        assertEquals(0, hc.records.size)
    }

    @Test
    fun dailyDebugExportFollowsItsSwitchAndTime() {
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        val settings = DebugExportSettings.from(app)
        // The state of the single unique work named WORK, or null when nothing has been scheduled.
        fun state() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(DebugExportScheduler.WORK).get().singleOrNull()?.state
        // Changing the time while the export is off schedules nothing.
        ExportMinutesChange(settings, app, mutableStateOf(0))(600)
        assertEquals(null, state())
        ExportEnabledToggle(settings, app, mutableStateOf(false))(true)
        assertEquals(WorkInfo.State.ENQUEUED, state())
        // The toggle is given its prior state, true, and switching it off cancels the enqueued
        // work.
        ExportEnabledToggle(settings, app, mutableStateOf(true))(false)
        assertEquals(WorkInfo.State.CANCELLED, state())
        // 06:00 to 07:00 is an hour; at 08:00 the next 07:00 is tomorrow's.
        assertEquals(60L, DebugExportScheduler.delayMinutes(LocalDateTime.of(2024, 3, 1, 6, 0), 420))
        // The time is in minutes after midnight, so 420 is 7 × 60. From 08:00, the next 07:00 is
        // 23 × 60 = 1380 minutes away.
        assertEquals(23 * 60L, DebugExportScheduler.delayMinutes(LocalDateTime.of(2024, 3, 1, 8, 0), 420))
    }

    @Test
    fun theDailyDebugExportWritesTheStrapLog() {
        WorkManager.initialize(app, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        // Puts a known line in the strap log, so the export's content can be checked for it.
        app.ble.log("strap line for the export")
        val run = OneTimeWorkRequestBuilder<DebugExportWorker>().build()
        val wm = WorkManager.getInstance(app).apply { enqueue(run) }
        runUntil { wm.getWorkInfoById(run.id).get()?.state?.isFinished == true }
        // single() requires that the run wrote exactly one file.
        val file = LogExport.scheduledDir(app).listFiles()!!.single()
        // The file's text serves as the failure message, so a mismatch shows what was written.
        assertTrue(file.readText(), file.readText().contains(app.ble.exportLogText()) && file.readText().contains("strap line for the export"))
    }

    @Test
    fun scheduledExportsKeepTheNewestAndClear() {
        DebugExportSettings.from(app).keepCount = 2
        val dir = LogExport.scheduledDir(app).apply { mkdirs() }
        listOf("debug-export-20240101-000000.txt", "debug-export-20240102-000000.txt").forEach { File(dir, it).writeText("old") }
        // Writes a third file, and trimming to keepCount 2 then drops the oldest. Sorted by name,
        // the first survivor is 20240102, so 20240101 is gone.
        LogExport.writeScheduledExport(app, "")
        assertEquals(listOf("debug-export-20240102-000000.txt"), dir.list()!!.sorted().take(1))
        assertEquals(2, dir.list()!!.size)
        // Constructing the action clears the directory of every scheduled export.
        ClearScheduledExports(app, mutableStateOf(true))
        assertEquals(0, dir.list()!!.size)
    }
}
