package com.ixledor.ble

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixledor.NoopApplication
import com.ixledor.data.BatterySample
import com.ixledor.data.GravitySample
import com.ixledor.runUntil
import com.ixledor.stubs.StrapStandIn
import com.ixledor.ui.AppViewModel
import com.ixledor.ui.BiofeedbackPrefs
import com.ixledor.ui.InactivityPrefs
import com.ixledor.ui.LiveStateCollector
import com.ixledor.ui.DoubleTapAction
import com.ixledor.ui.NoopPrefs
import com.ixledor.ui.ProfileStore
import java.time.Duration
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem

@RunWith(RobolectricTestRunner::class)
class StrapTickTest {
    private val app = ApplicationProvider.getApplicationContext<NoopApplication>()

    private fun titles() = shadowOf(app.getSystemService(NotificationManager::class.java))
        .allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    /** Connects the process's strap link to [strap] as a scan finds it. */
    private fun connect(strap: StrapStandIn): WhoopBleClient {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val ble = app.ble
        ble.startScan(strap.model)
        strap.advertise()
        runUntil { ble.discovered.value.isNotEmpty() }
        ble.connect(ble.discovered.value.single())
        return ble
    }

    @Test
    fun aLowBatteryTickPostsTheBatteryAlert() {
        Robolectric.buildService(WhoopConnectionService::class.java).create()
        val ble = connect(StrapStandIn(WhoopModel.WHOOP4, "C0:FF:EE:00:00:15", batteryTenths = 120).install())
        runUntil { "Strap battery low" in titles() }
        assertEquals(12.0, ble.state.value.batteryPct!!, 0.01)
        assertEquals(listOf("Strap battery low"), titles().filter { it?.startsWith("Strap battery") == true })
    }

    @Test
    fun aStaleLowReadingAndAFullChargeEachPostTheirNote() {
        // The link is down and the last reading, three hours old, was 10 %.
        val now = System.currentTimeMillis() / 1000
        runBlocking { app.repository.dao.insertBattery(listOf(BatterySample(app.activeDeviceId, now - 3 * 3600, soc = 10.0, charging = false))) }
        Robolectric.buildService(WhoopConnectionService::class.java).create()
        runUntil { "Strap battery may be low" in titles() }
        // A strap at 100 % on its charger.
        connect(StrapStandIn(WhoopModel.WHOOP4, "C0:FF:EE:00:00:19", batteryTenths = 1000, charging = true).install())
        runUntil { "Strap fully charged" in titles() }
        assertEquals(setOf("Strap battery may be low", "Strap fully charged"), titles().filter { it?.startsWith("Strap") == true && it != "Strap" }.toSet())
    }

    @Test
    fun aDoubleTapOnTheStrapRunsTheChosenAction() {
        val vm = AppViewModel(app)
        vm.setDoubleTapAction(DoubleTapAction.BUZZ_TIME)
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:FF:EE:00:00:16").install()
        val ble = connect(strap)
        runUntil { ble.state.value.bonded && ble.state.value.lastSyncAt != null }
        strap.doubleTap()
        runUntil { strap.buzzes.isNotEmpty() }
        // The time is buzzed as hours, tens and ones of minutes.
        assertEquals(3, strap.buzzes.single().size)
    }

    @Test
    fun zoneCoachingBuzzesAsTheHeartRateClimbsIntoZone5() {
        ProfileStore.from(app).hrMaxOverride = 180
        NoopPrefs.setZoneCoaching(app, true)
        AppViewModel(app)
        // Live heart rate of 170 and up: Zone 5 starts at 90 % of 180.
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:FF:EE:00:00:17", restingHr = 170).install()
        connect(strap)
        runUntil { strap.buzzes.isNotEmpty() }
        assertEquals(listOf(listOf(3)), strap.buzzes)
    }

    // The view model reads the clock that the test steps.
    @Config(instrumentedPackages = ["com.ixledor.ui.AppViewModel"])
    @Test
    fun aHeldHrvDipAndALongStillBoutBuzzTheStrap() = runBlocking {
        val vm = AppViewModel(app)
        val strap = StrapStandIn(WhoopModel.WHOOP4, "C0:FF:EE:00:00:18").install()
        val ble = connect(strap)
        // The sync ends with its prune of impossible dates, which would take the rows stamped on the stepped clock below.
        runUntil { ble.exportLogText().contains("Analysing the recent days") }
        val live = LiveStateCollector(vm, Ref.BooleanRef())
        // Stress: varied beats at rest set the baseline, then flat ones hold the dip past a minute.
        BiofeedbackPrefs.setCheckInEnabled(app, true)
        BiofeedbackPrefs.setAutoNudge(app, true)
        // (A dip first seen at second 0 would read as none seen.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        repeat(60) { live.emit(LiveState(heartRate = 60, rr = listOf(980, 1020))) }
        repeat(40) { live.emit(LiveState(heartRate = 60, rr = listOf(998, 1002))) }
        assertEquals(emptyList<List<Int>>(), strap.buzzes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        live.emit(LiveState(heartRate = 60, rr = listOf(998, 1002)))
        runUntil { strap.buzzes.isNotEmpty() }
        assertEquals(listOf(listOf(1)), strap.buzzes)
        // Inactivity: the strap lay still for longer than a one-minute threshold.
        strap.buzzes.clear()
        InactivityPrefs.setBool(app, "inactivity.enabled", true)
        InactivityPrefs.setInt(app, "inactivity.thresholdMinutes", 1)
        InactivityPrefs.setBool(app, "inactivity.activeHoursEnabled", false)
        val now = ShadowSystem.currentTimeMillis() / 1000
        app.repository.dao.insertGravity((0..200 step 10).map { GravitySample(vm.activeStrapId, now - 200 + it, 0.0, 0.0, 1.0) })
        live.emit(LiveState(heartRate = 60, worn = true))
        runUntil { strap.buzzes.isNotEmpty() }
        assertEquals(listOf(2), strap.buzzes.first())
    }
}
