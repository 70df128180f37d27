/*
 * Walks the add-device wizard by invoking its action objects directly instead of rendering it.
 * Each action is built with the MutableState fields it reads and writes, and the test reads those
 * states to see which step the wizard reached. The order is: select the type, start the scan, make
 * the device advertise, pick it from the source's discovered list, then add it. addPicked, or the
 * Oura confirm and adopt actions, call onClose, which sets closed. After that the test waits for
 * the device registry and live readings to reflect the new device.
 */
package com.ixledor.ui

import android.Manifest
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraInstallKeyStore
import com.ixledor.ble.OuraLiveSource
import com.ixledor.ble.StandardHrSource
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.oura.OuraRingGen
import com.ixledor.runUntil
import com.ixledor.stubs.OuraRingStandIn
import com.ixledor.stubs.SensorStandIn
import com.ixledor.stubs.StrapStandIn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Adds each kind of device through the add-device wizard's steps, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()
    /**
     * Created on first use, which comes after the Bluetooth permissions are granted in init.
     */
    private val vm by lazy { AppViewModel(app) }
    /**
     * The add and adopt actions launch their work in this scope on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Reset for each device in the loop, so the wait on closed sees that device's close and not
     * the previous one's.
     */
    private var closed = false
    private val onClose = { closed = true }
    private val type = mutableStateOf<DeviceType?>(null)
    private val step = mutableStateOf(WizardStep.Prep)
    private val ouraStep = mutableStateOf(OuraStep.Gate)
    private val ouraConsent = mutableStateOf(false)
    private val ouraAdvanced = mutableStateOf(false)
    private val ouraKeyDraft = mutableStateOf("")
    private val ouraGen = mutableStateOf(OuraRingGen.GEN3)
    private val nameDraft = mutableStateOf("")
    private val pickedWhoop = mutableStateOf<WhoopBleClient.DiscoveredWhoop?>(null)
    private val pickedStrap = mutableStateOf<StandardHrSource.DiscoveredStrap?>(null)
    private val pickedMachine = mutableStateOf<FtmsSource.DiscoveredMachine?>(null)
    private val pickedHuami = mutableStateOf<HuamiHrSource.DiscoveredDevice?>(null)
    private val pickedOura = mutableStateOf<OuraLiveSource.DiscoveredRing?>(null)

    init {
        // Granted before any test body or the view model touches Bluetooth.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * Wraps DeviceTypeSelected, which is given the type, name draft, Oura drafts and step states,
     * so a test picks a type in one call.
     */
    private fun select(t: DeviceType) = DeviceTypeSelected(type, nameDraft, ouraStep, ouraConsent, ouraAdvanced, ouraKeyDraft, step)(t)

    @Test
    fun eachStandardSensorIsAddedAndStreamsItsHeartRate() {
        val kinds = listOf(
            Triple(SensorStandIn.Kind.HR_STRAP, DeviceType.HrStrap, app.hrStrapSource),
            Triple(SensorStandIn.Kind.FTMS_BIKE, DeviceType.Ftms, app.ftmsSource),
            Triple(SensorStandIn.Kind.HUAMI_BAND, DeviceType.Huami, app.huamiSource),
        )
        // Each kind gets its own address and heart rate. Indices 0, 1 and 2 give addresses ending
        // 50, 51 and 52 and heart rates 100, 110 and 120, so one pass's rows and readings cannot
        // match another's.
        kinds.forEachIndexed { i, (kind, t, source) ->
            val sensor = SensorStandIn(kind, "C0:11:22:33:44:5$i", heartRate = 100 + 10 * i).install()
            closed = false
            select(t)
            assertEquals(WizardStep.Prep, step.value)
            StartScanAction(t, vm, app.ftmsSource, app.huamiSource, app.ouraSource, app.hrStrapSource, step)()
            sensor.advertise()
            // The sensor advertises only after the scan has started, and the test then waits for
            // the matching source to list it.
            runUntil { source.discovered.value.isNotEmpty() }
            when (t) {
                // single() requires exactly one discovered device. Each select action is given the
                // picked state for its own kind along with the other kinds' states.
                DeviceType.HrStrap -> SelectHrStrap(app.hrStrapSource, pickedStrap, pickedWhoop, pickedMachine, pickedHuami, nameDraft, step)(app.hrStrapSource.discovered.value.single())
                DeviceType.Ftms -> SelectFtmsMachine(app.ftmsSource, pickedMachine, pickedWhoop, pickedStrap, pickedHuami, nameDraft, step)(app.ftmsSource.discovered.value.single())
                else -> SelectHuamiDevice(app.huamiSource, pickedHuami, pickedWhoop, pickedStrap, pickedMachine, nameDraft, step)(app.huamiSource.discovered.value.single())
            }
            assertEquals(WizardStep.Confirm, step.value)
            // Selecting fills the name draft with the advertised name. The test then overwrites it
            // so the saved nickname can be told apart from the default.
            assertEquals(sensor.name, nameDraft.value)
            nameDraft.value = "Mine $i"
            addPicked(vm, scope, onClose, pickedWhoop, pickedStrap, pickedMachine, pickedHuami, nameDraft)
            runUntil { closed }
            // The row is looked up by the sensor's address, and !! fails the test if none was
            // written. Its id is then used to wait for it to become the active device with the
            // chosen nickname.
            val row = runBlocking { vm.deviceRegistry.dao.deviceForPeripheralId(sensor.address) }!!
            runUntil { runBlocking { vm.deviceRegistry.activeDeviceId() == row.id && vm.deviceRegistry.dao.pairedDevice(row.id)?.nickname == "Mine $i" } }
            // The expected reading is computed as heartRate + beats - 1. With heartRate 110 and 10
            // beats, for example, that is 119. Both the source and the live state must reach it.
            val last = sensor.heartRate + sensor.beats - 1
            runUntil { source.heartRate.value == last && vm.live.value.heartRate == last }
            assertEquals(sensor.batteryPct, source.batteryPct.value)
            // Stops this pass's stream before the next kind is added.
            source.stop()
        }
    }

    @Test
    fun aWhoopStrapIsPairedAndShowsConnectedWithLiveHeartRate() {
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:11:22:33:44:60").install()
        select(DeviceType.Whoop4)
        StartScanAction(DeviceType.Whoop4, vm, app.ftmsSource, app.huamiSource, app.ouraSource, app.hrStrapSource, step)()
        strap.advertise()
        runUntil { vm.ble.discovered.value.isNotEmpty() }
        WhoopPickedAction(DeviceType.Whoop4, vm, pickedWhoop, pickedStrap, pickedMachine, pickedHuami, nameDraft, step)(vm.ble.discovered.value.single())
        assertEquals(WizardStep.Confirm, step.value)
        addPicked(vm, scope, onClose, pickedWhoop, pickedStrap, pickedMachine, pickedHuami, nameDraft)
        // For a WHOOP, closed is already true when addPicked returns, so no wait is needed.
        assertTrue(closed)
        runUntil { vm.live.value.connected && vm.live.value.heartRate != null }
        // The live reading must lie within six beats above the strap's resting rate.
        assertTrue(vm.live.value.heartRate!! in strap.restingHr..strap.restingHr + 6)
    }

    @Test
    fun aRingIsAdoptedAndItsLiveHeartRateReachesLive() {
        // The ring streams as a worn one does: the beats before the ring becomes the active device are not shown.
        val ring = OuraRingStandIn("A0:38:F8:00:00:41", livePushes = 600).install()
        val oura = app.ouraSource
        select(DeviceType.Oura)
        assertEquals(OuraStep.Gate, ouraStep.value)
        // The Oura path goes Gate, then prep, then scan-and-pick. SetOuraPrep moves past the gate,
        // and StartOuraScanPick starts the ring scan.
        SetOuraPrep(ouraStep)()
        StartOuraScanPick(oura, ouraStep)()
        ring.advertise()
        runUntil { oura.discovered.value.isNotEmpty() }
        SelectOuraRing(oura, pickedOura, ouraGen, nameDraft, ouraStep)(oura.discovered.value.single())
        assertEquals(OuraStep.Confirm, ouraStep.value)
        val confirmAdopt = mutableStateOf(false)
        // With ouraAdvanced left false, confirming only sets confirmAdopt, and AdoptOuraAction
        // then performs the adoption.
        ConfirmOuraAction(ouraAdvanced, vm, scope, onClose, app.hrStrapSource, app.ftmsSource, app.huamiSource, oura,
            pickedOura, ouraKeyDraft, ouraGen, nameDraft, confirmAdopt)()
        assertTrue(confirmAdopt.value)
        AdoptOuraAction(confirmAdopt, ouraStep, vm, scope, onClose, app.hrStrapSource, app.ftmsSource, app.huamiSource, oura,
            pickedOura, ouraAdvanced, ouraKeyDraft, ouraGen, nameDraft)()
        runUntil { closed }
        // The device id comes from the ring address through OuraLiveSource.idFor, and the ring's
        // key must be stored under that id.
        val id = OuraLiveSource.idFor(ring.address)
        runUntil { runBlocking { vm.deviceRegistry.activeDeviceId() == id } && vm.live.value.heartRate != null }
        assertArrayEquals(ring.key, OuraInstallKeyStore.load(app, id))
        // The accepted range runs from restingHr up by livePushes, which is 600 here.
        assertTrue(vm.live.value.heartRate!! in ring.restingHr..ring.restingHr + ring.livePushes)
    }

    @Test
    fun aWrongRingKeyKeepsTheWizardOpenWithTheRingsRefusal() {
        // The ring is given a key of its own for the drafts below to be checked against.
        val ring = OuraRingStandIn("A0:38:F8:00:00:42", key = IntArray(16) { it }).install()
        val oura = app.ouraSource
        select(DeviceType.Oura)
        // Advanced mode is turned on, so the confirm action is tried with the typed key drafts.
        ouraAdvanced.value = true
        SetOuraPrep(ouraStep)()
        StartOuraScanPick(oura, ouraStep)()
        ring.advertise()
        runUntil { oura.discovered.value.isNotEmpty() }
        SelectOuraRing(oura, pickedOura, ouraGen, nameDraft, ouraStep)(oura.discovered.value.single())
        val confirm = { ConfirmOuraAction(ouraAdvanced, vm, scope, onClose, app.hrStrapSource, app.ftmsSource, app.huamiSource, oura,
            pickedOura, ouraKeyDraft, ouraGen, nameDraft, mutableStateOf(false))() }
        // A malformed draft is confirmed first, then a well-formed draft of 32 hex characters. The
        // test waits for the ring's refusal to appear in pairingProblem.
        ouraKeyDraft.value = "not a key"
        confirm()
        ouraKeyDraft.value = "ff".repeat(16)
        confirm()
        runUntil { oura.pairingProblem.value != null }
        // Idling the main looper runs any posted work, so a late onClose would already have set
        // closed before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!closed)
        // The refused ring is not listed in Devices.
        assertEquals(null, runBlocking { vm.deviceRegistry.dao.pairedDevice(OuraLiveSource.idFor(ring.address)) })
    }
}
