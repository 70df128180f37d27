/*
 * Drives the view model's device registry and BLE link against StrapStandIn fakes, each installed
 * with its own address. pair() runs scan, discovery and connect, then by default waits for the
 * first sync and backfill to finish. The registry's active id, the link's deviceId and the
 * backfill flag settle asynchronously, so tests poll them with runUntil instead of asserting at
 * once. Tests that check the UI open a route with launchPastFirstRun and act on the real screens,
 * while the rest call view-model methods and read the DAO.
 */
package com.ixledor.ui

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.alarm.SmartAlarmStore
import com.ixledor.ble.PuffinExperiment
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.data.PairedDeviceRow
import com.ixledor.data.WhoopSerialIdentity
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/** The strap's rows in the device registry against the strap stand-in: one id, the Devices card, make active, forget, refusal, alarm, ECG. */
@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Lazy, so it is created on first use in a test, after init below has granted the Bluetooth
     * permissions.
     */
    private val vm by lazy { AppViewModel(app) }
    /**
     * A getter, so each read goes through vm and creates it if needed.
     */
    private val dao get() = vm.deviceRegistry.dao

    init {
        // Without scan and connect permissions granted, Robolectric would deny the BLE calls
        // pair() makes.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun pair(strap: StrapStandIn, synced: Boolean = true) {
        vm.presentWhoopScan(strap.model)
        strap.advertise()
        runUntil { vm.ble.discovered.value.any { it.address == strap.address } }
        vm.connectWhoop(vm.ble.discovered.value.first { it.address == strap.address })
        if (synced) runUntil { vm.live.value.lastSyncAt != null && !vm.live.value.backfilling }
    }

    /**
     * Substring matching, so a prefix such as "Strap " finds any label that starts with it.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Lists every device id holding raw samples over the full time range from 0 to Long.MAX_VALUE.
     */
    private fun sampleIds() = runBlocking { vm.repository.dao.rawSampleCountsByDevice(0, Long.MAX_VALUE).map { it.deviceId } }

    @Test
    fun aStrapsHistoryStaysUnderTheIdItKeepsThenForgetAndRemoveLeaveNothing() {
        pair(StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:70").install())
        // The kept id comes from the serial the strap reported. !! fails the test if no id can be
        // adopted from it.
        val kept = WhoopSerialIdentity.adoptedId(vm.live.value.strapSerial)!!
        vm.syncNow()
        // The link takes the kept id just after the registry does: Forget reads the link's.
        runUntil { runBlocking { vm.deviceRegistry.activeDeviceId() } == kept && vm.ble.deviceId == kept && !vm.live.value.backfilling }
        // Exactly one id holds samples, and it is the kept one.
        assertEquals(listOf(kept), sampleIds())
        vm.forgetWhoopStrap(app)
        runUntil { runBlocking { vm.deviceRegistry.activeDeviceId() } == null }
        vm.removeDevice(kept)
        // Removal is awaited through the registry row disappearing. After that, no device id has
        // samples left.
        runUntil { runBlocking { dao.pairedDevice(kept) } == null }
        assertEquals(emptyList<String>(), sampleIds())
    }

    @Test
    fun theCardShownAfterPairingActsOnTheKeptIdAndTodayNamesTheStrapAfterARelaunch() {
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:76").install()
        val kept = WhoopSerialIdentity.adoptedId(strap.name.substringAfterLast(' '))!!
        launchPastFirstRun("devices") {
            pair(strap)
            // A rename begun on the first id and saved once the serial settled.
            compose.onNodeWithText("Rename").performScrollTo().performClick()
            vm.syncNow()
            runUntil { runBlocking { vm.deviceRegistry.activeDeviceId() } == kept && vm.ble.deviceId == kept && !vm.live.value.backfilling }
            // The rename dialog's only editable field.
            compose.onNode(hasSetTextAction()).performTextReplacement("Mine")
            compose.onNodeWithText("Save").performClick()
            compose.onNodeWithText("Own today").performScrollTo().performClick()
            // Both the saved nickname and today's day owner must end up on the kept id.
            runUntil { runBlocking { dao.pairedDevice(kept)?.nickname == "Mine" && dao.dayOwner(LocalDate.now().toString())?.deviceId == kept } }
        }
        // A second launch, which acts as the relaunch: Today must now name the strap.
        launchPastFirstRun("today") { runUntil { shown("Strap ") } }
    }

    @Test
    fun makeActiveMovesTheLinkToThatStrap() {
        val w5 = StrapStandIn(WhoopModel.WHOOP5_MG, "C0:11:22:33:44:71").install()
        val w4 = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:72").install()
        // Registers a row for the second strap directly in the DAO under "strap-w4" with its
        // address, so makeDeviceActive has a target that was never scanned.
        runBlocking { dao.upsertPairedDevice(PairedDeviceRow("strap-w4", "WHOOP", "WHOOP4", null, w4.address, "ble", "hr", "paired", 0, 0)) }
        pair(w5)
        vm.syncNow()
        runUntil { runBlocking { vm.deviceRegistry.activeDeviceId() } == WhoopSerialIdentity.adoptedId(w5.name.substringAfterLast(' ')) && !vm.live.value.backfilling }
        vm.makeDeviceActive("strap-w4")
        // The second strap must be connected exactly once and bonded, its backfill must be
        // finished, and the link must carry its id.
        runUntil { w4.connections == 1 && vm.live.value.bonded && !vm.live.value.backfilling && vm.ble.deviceId == "strap-w4" }
        assertEquals(w4.address, vm.ble.lastDeviceAddress)
        val hr = runBlocking { vm.repository.dao.hrSamples("strap-w4", 0, Long.MAX_VALUE, 1000) }
        assertEquals(w4.historyMinutes * 60, hr.size)
    }

    @Test
    fun aRefusedBondShowsItsHint() {
        pair(StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:73", refuseBond = true).install(), synced = false)
        runUntil { vm.live.value.pairingHint != null }
    }

    @Test
    fun theStrapAlarmFollowsTheAlarmAsSetAndTurnedOff() {
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:74").install()
        pair(strap)
        // Lets exact alarms be scheduled, so enabling the phone alarm can set a deadline.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        vm.setPhoneAlarmEnabled(true)
        vm.setBuzzWhoop4Enabled(true)
        // Read after both switches are on. The stored deadline is in milliseconds, while the
        // strap's alarmEpoch is compared in seconds.
        val deadline = SmartAlarmStore(app).scheduledDeadlineMs / 1000
        runUntil { strap.alarmEpoch == deadline }
        vm.setPhoneAlarmEnabled(false)
        // Turning the phone alarm off clears the strap's alarm to 0.
        runUntil { strap.alarmEpoch == 0L }
    }

    @Test
    fun anEcgCaptureYieldsRecordsAndEndsAfterItsWindow() {
        pair(StrapStandIn(WhoopModel.WHOOP5_MG, "C0:11:22:33:44:75").install())
        // Set before launch, so the test centre offers the Start ECG probe button.
        PuffinExperiment.from(app).setEcgProbe(true)
        launchPastFirstRun("test_centre") {
            val start = compose.onNodeWithText("Start ECG probe")
            // runCatching turns the assertion's failure into false, letting the poll wait until
            // the button becomes enabled.
            runUntil { runCatching { start.assertIsEnabled() }.isSuccess }
            start.performScrollTo().performClick()
            runUntil { vm.ble.ecgRecords.value.size >= 4 && shown("ECG probe running") }
            assertEquals(58, vm.ble.ecgRecords.value.last().averageHR)
            // Advances the main looper's clock by the capture window, so the client's timed stop
            // runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WhoopBleClient.ECG_CAPTURE_MS))
            // The capture ended by itself: the caption clears and Start is offered again.
            runUntil { !shown("ECG probe running") }
            start.assertIsEnabled()
        }
    }
}
