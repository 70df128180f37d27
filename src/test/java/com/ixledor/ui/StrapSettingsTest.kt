package com.ixledor.ui

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.ble.PuffinExperiment
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopConnectionService
import com.ixledor.ble.WhoopModel
import com.ixledor.protocol.EcgRawDataGateReport
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The strap's settings and WHOOP 5 experiments, through the view model against the strap stand-in. */
@RunWith(RobolectricTestRunner::class)
class StrapSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    private val vm by lazy { AppViewModel(app) }

    init {
        // Bluetooth scan and connect permissions are granted before any test connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun pair(model: WhoopModel): StrapStandIn {
        // The address's last digit follows the model's ordinal, so each model gets its own
        // address.
        val strap = StrapStandIn(model, "C0:11:22:33:44:2${model.ordinal}").install()
        app.ble.connect(WhoopBleClient.DiscoveredWhoop(strap.address, strap.name, -60, model))
        // A non-null lastSyncAt marks the end of the first sync.
        runUntil { app.ble.state.value.lastSyncAt != null }
        return strap
    }

    @Test
    fun aBondedStrapsHistoryMovesOntoTheIdOfItsSerial() {
        pair(WhoopModel.WHOOP4)
        // The serial is adopted once it repeats: at the end of the next sync.
        vm.syncNow()
        runUntil { app.ble.deviceId == "whoop-4C1234567" }
        val now = System.currentTimeMillis() / 1000L
        runBlocking {
            assertEquals("whoop-4C1234567", vm.deviceRegistry.activeDeviceId())
            // The samples stored during the syncs now read under the serial's id: 2 * 60 of them
            // in the last hour.
            assertEquals(2 * 60, vm.repo.hrSamplesForDevice("whoop-4C1234567", now - 3600, now + 60, 5000).size)
        }
    }

    @Test
    fun continuousHrvKeepsTheLiveStreamWhenAScreenLetsItGo() {
        pair(WhoopModel.WHOOP4)
        runUntil { vm.live.value.streamingLiveHR }
        vm.setContinuousHrvEnabled(true)
        vm.releaseRealtimeHr()
        // With continuous HRV on, a screen releasing realtime HR leaves the stream running; with
        // it off, the release stops it.
        assertTrue(vm.live.value.streamingLiveHR)
        vm.setContinuousHrvEnabled(false)
        vm.releaseRealtimeHr()
        assertFalse(vm.live.value.streamingLiveHR)
    }

    @Test
    fun withoutTheBackgroundConnectionTheLiveStreamStopsWhenTheScreenGoesOff() {
        pair(WhoopModel.WHOOP4)
        // The service is set up before the screen-off broadcasts, which idling the main looper
        // delivers.
        Robolectric.setupService(WhoopConnectionService::class.java)
        runUntil { vm.live.value.streamingLiveHR }
        vm.setBackgroundConnectionEnabled(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(vm.live.value.streamingLiveHR)
        vm.setBackgroundConnectionEnabled(false)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(vm.live.value.streamingLiveHR)
    }

    @Test
    fun theWhoop5ExperimentsKeepTheirSettingsAndReportWhatTheStrapDid() {
        val pe = PuffinExperiment.from(app)
        var ok: Boolean? = null
        vm.writeBroadcastHr(true) { ok = it }
        // With no strap paired, the write reports false.
        assertEquals(false, ok)
        // Capture is switched on before pairing so the history sync's frames are captured.
        pe.captureEnabled = true
        pair(WhoopModel.WHOOP5_MG)

        vm.writeBroadcastHr(true) { ok = it }
        assertEquals(true, ok)
        assertTrue(pe.broadcastHr)
        // The stand-in sends no raw ECG records, so the gate's window ends with none.
        vm.turnOnEcgGate()
        // Advances the main looper one second past the gate's window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WhoopBleClient.ECG_GATE_WINDOW_MS + 1_000))
        assertEquals(EcgRawDataGateReport.Verdict.NO_RECORDS, vm.ble.ecgGateReport.value?.verdict)
        vm.sendEnableSequence()
        assertTrue(pe.deepDataEnabled)
        vm.turnDeepDataBackOff()
        assertFalse(pe.deepDataEnabled)
        // Turning deep data off leaves a report, which dismissR22Disable clears.
        assertNotNull(vm.ble.r22DisableReport.value)
        vm.dismissR22Disable()
        assertNull(vm.ble.r22DisableReport.value)
        // The history sync's frames went to the passive capture.
        assertTrue(ProtocolShare.exportCsv(app)!!.readText().contains(",HISTORICAL_DATA,"))
    }
}
