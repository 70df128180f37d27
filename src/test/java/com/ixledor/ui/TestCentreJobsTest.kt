/*
 * Drives the test centre's jobs by building the same action objects the screens give their buttons
 * and invoking them directly, then checking what was stored, logged or exported. All tests share
 * one application context and a view model that is built on first use. Exports are read back from
 * the cache directory, either by following the share chooser the export starts or through the
 * pending report's file. The marker test must run its steps in order: it starts capture, opens the
 * marker editor, fills it in and saves it, stops capture, and only then exports the stopped
 * session.
 */
package com.ixledor.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.analytics.WorkoutSport
import com.ixledor.ble.SourceCoordinatorPolarDebug
import com.ixledor.testcentre.GroundTruthCollector
import com.ixledor.testcentre.TestCentre
import com.ixledor.testcentre.TestDomain
import com.ixledor.testcentre.TestMode
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The test centre's jobs, run through the actions its screens hand their buttons. */
@RunWith(RobolectricTestRunner::class)
class TestCentreJobsTest {
    /**
     * Every test shares this context, so its cache directory is also where the exported files read
     * back below end up.
     */
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Created on first use inside a test body, not when the test instance is constructed.
     */
    private val vm by lazy { AppViewModel(app) }

    private fun sharedFile(): File {
        // Pops started activities off the shadow one by one until it reaches the share chooser.
        // The sequence ends at null, so if no chooser was started, first throws and the test fails
        // here.
        val chooser = generateSequence { shadowOf(app as Application).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // The chooser wraps the share intent, and that intent's stream extra carries the Uri of
        // the exported file.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Maps the Uri back onto a cache file by keeping the part of its path after /exports/. For
        // a path ending in /exports/a.zip this gives cacheDir/a.zip.
        return File(app.cacheDir, uri.path!!.substringAfter("/exports/"))
    }

    @Test
    fun groundTruthRecordingWithAMarkerIsExported() {
        val collector = GroundTruthCollector(app)
        val state = mutableStateOf(collector.snapshot())
        val sessions = mutableStateOf(collector.sessions())
        val editor = mutableStateOf<MarkerEditor?>(null)
        // Starting capture through the screen action gives state a session id, which the next line
        // needs to be non-null.
        StartGroundTruthCapture(collector, vm, state, sessions)()
        vm.ble.startGroundTruthImuCapture(state.value.sessionId!!)
        // Opens the marker editor at the present time. Until this runs, editor stays null, and the
        // three actions below would fail on editor.value!!.
        GroundTruthCollectorMarkerAction(state, mutableStateOf(System.currentTimeMillis()), editor)()
        SetMarkerTypeAction(editor.value!!, "walk", editor)()
        // The text action takes the typed text when invoked, while the type action took its value
        // at construction.
        SetMarkerTextAction(editor.value!!, editor)("to the shop")
        SaveMarkerAction(editor.value!!, collector, sessions, editor)()
        // Stopping through the screen action also withdraws the IMU capture request, as the next
        // assertion checks.
        StopGroundTruthCapture(collector, vm, state, sessions)()
        assertFalse(vm.ble.groundTruthImu.value.requested)
        // single fails if the capture produced no session or more than one.
        val session = sessions.value.single()
        assertFalse(session.active)

        // runBlocking supplies the scope the export launches into and waits for its children, so
        // the shared file exists once this returns.
        runBlocking { ExportSession(session, this, mutableStateOf(null), collector, vm, app, sessions)() }
        ZipFile(sharedFile()).use { zip ->
            val rows = zip.getInputStream(zip.getEntry("session.jsonl")).reader().readLines()
            // Row 0 comes before the marker row. The row itself is passed as the failure message,
            // so a failed check shows what was written.
            assertTrue(rows[1], rows[1].contains("\"marker_type\":\"walk\"") && rows[1].contains("to the shop"))
        }
    }

    @Test
    fun aTestModeLogsAndExportsItsReport() {
        // The export action fills this holder. Its file is read only after runBlocking has waited
        // for the export.
        val pending = mutableStateOf<PendingReport?>(null)
        runBlocking {
            // Turning the mode on goes through the toggle action, which must leave the connection
            // domain active before the log lines below are written.
            ModeToggleAction(TestCentre.from(app), TestMode.CONNECTION, app, this, vm)(true)
            assertTrue(TestCentre.from(app).active(TestDomain.CONNECTION))
            vm.ble.log("link up", TestDomain.CONNECTION)
            // A line logged with no domain, which the filter below shows stays out of the
            // connection report.
            vm.ble.log("unrelated")
            ExportPendingReport(this, app, TestMode.CONNECTION, vm, pending)()
        }
        val report = pending.value!!.file.readLines()
        assertTrue(report.first().startsWith("Test centre report: connection"))
        // Log entries start with their domain in brackets, so this filter drops the header and
        // keeps exactly the one connection line.
        assertEquals(listOf("[connection] link up"), report.filter { it.startsWith("[") })
    }

    @Test
    fun diagnosticsSwitchReachesTheSensorCode() {
        // Switching diagnostics logging on. The next two lines read the setting back through the
        // sensor code and through a fresh view model, so it must be stored outside vm.
        DiagnosticToolsCardPolarDebugLoggingToggle(vm, mutableStateOf(false))(true)
        assertTrue(SourceCoordinatorPolarDebug(app)())
        assertTrue(AppViewModel(app).polarDebugLogging)
    }

    @Test
    fun doubleTapActionIsPickedStoredAndRun() {
        val menuOpen = mutableStateOf(true)
        // Choosing an entry stores it through the callback and closes the menu by clearing
        // menuOpen.
        DoubleTapActionSelect({ vm.setDoubleTapAction(it) }, DoubleTapAction.PAUSE_WORKOUT, menuOpen)()
        assertFalse(menuOpen.value)
        // A new view model reads the choice back, which shows it was stored and not only held in
        // vm.
        assertEquals(DoubleTapAction.PAUSE_WORKOUT, AppViewModel(app).doubleTapAction.value)

        // The double-tap action needs a running workout to act on.
        vm.startWorkout(WorkoutSport.all.first(), false)
        DoubleTapActionTest(vm)()
        // A set pausedAtMs is how the test sees that the double-tap paused the workout.
        assertNotNull(vm.activeWorkout.value!!.pausedAtMs)
    }
}
