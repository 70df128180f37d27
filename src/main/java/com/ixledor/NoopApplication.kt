package com.ixledor

import android.app.Application
import androidx.work.Configuration
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The application: holds the long-lived parts that activities, services, workers and widgets share. */
open class NoopApplication : Application(), Configuration.Provider {
    val repository: WhoopRepository by lazy { WhoopRepository(WhoopDatabase.get(this)) }

    // ---- start ----
    override fun onCreate() {
        super.onCreate()
        com.ixledor.ui.UiStrings.install(this)
        startCloudBackup()
        // The theme's choices, read once so the first frame already draws with them.
        com.ixledor.ui.AccentPrefs.load(this)
        com.ixledor.ui.ChartStylePrefs.load(this)
        com.ixledor.ui.AppearancePrefs.load(this)
        // The bottom bar's style and the coach switch, and the profile photo, as the last run left them.
        com.ixledor.ui.BottomBarStyleStore.load(this)
        com.ixledor.ui.ProfileAvatarStore.load(this)
        com.ixledor.ui.CardAppearance.setOpacity(com.ixledor.ui.NoopPrefs.cardOpacityPercent(this) / 100f)
        startStrapLink()
    }

    // ---- end start ----

    // ---- devices ----
    /** The strap link, owned by the connection service's companion (one per process). */
    val ble: com.ixledor.ble.WhoopBleClient by lazy { com.ixledor.ble.WhoopConnectionService.client(this) }
    val deviceRegistry: com.ixledor.data.DeviceRegistry by lazy { com.ixledor.data.DeviceRegistry(WhoopDatabase.get(this).whoopDao()) }
    val sourceCoordinator: com.ixledor.ble.SourceCoordinator by lazy { com.ixledor.ble.SourceCoordinator(ble, deviceRegistry) }

    /** The Oura ring link: its battery goes to the coordinator, its live heart rate to the live state while no strap is active. */
    val ouraSource: com.ixledor.ble.OuraLiveSource by lazy {
        com.ixledor.ble.OuraLiveSource(this, repository).also { ring ->
            ring.onBattery = { pct -> sourceCoordinator.ouraBatteryPct.value = pct }
            ring.onHeartRateSample = { bpm -> if (!ble.activeDeviceIsWhoop) ble._state.value = ble.state.value.copy(heartRate = bpm) }
            com.ixledor.ble.OuraSourceLaunches(ring, sourceCoordinator)
                .launchAll(kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + Dispatchers.IO))
        }
    }
    val hrStrapSource: com.ixledor.ble.StandardHrSource by lazy { liveFrom(com.ixledor.ble.StandardHrSource(this, repository, deviceRegistry)) }
    val ftmsSource: com.ixledor.ble.FtmsSource by lazy { liveFrom(com.ixledor.ble.FtmsSource(this, repository, deviceRegistry)) }
    val huamiSource: com.ixledor.ble.HuamiHrSource by lazy { liveFrom(com.ixledor.ble.HuamiHrSource(this, repository, deviceRegistry)) }

    /** A standard sensor's heart rate and RR also go to the live state while no strap is active, as the ring's do. */
    private fun <S : com.ixledor.ble.BleSensorSource<*>> liveFrom(source: S): S = source.also { s ->
        val own = s.liveSink
        s.liveSink = { bpm, rr -> own(bpm, rr); if (!ble.activeDeviceIsWhoop) ble._state.value = ble.state.value.copy(heartRate = bpm, rr = rr) }
    }
    /** The phone's own heart-rate broadcast of the live heart rate. */
    val hrBroadcaster: com.ixledor.ble.HrBroadcaster by lazy { com.ixledor.ble.HrBroadcaster(this, ble.state) }

    /** The standard sensor's source for a registry row of [brand]; null for a strap or a ring. */
    fun sensorFor(brand: String): com.ixledor.ble.BleSensorSource<*>? = when (brand) {
        "Heart-rate strap" -> hrStrapSource
        "Fitness machine" -> ftmsSource
        "Huami band" -> huamiSource
        else -> null
    }

    /** A strap's history moved onto the stable id [id]: the strap link stores under it from now on. */
    fun onActiveDeviceAdopted(id: String) = ble.setActiveDeviceId(id)

    /** Starts the connection service and reconnects the active strap, if one is paired. */
    private fun startStrapLink() {
        com.ixledor.ble.WhoopConnectionService.start(this)
        kotlin.concurrent.thread(name = "strap-reconnect") {
            val row = kotlinx.coroutines.runBlocking {
                deviceRegistry.activeDeviceId()?.let { deviceRegistry.dao.pairedDevice(it) }
            } ?: return@thread
            val addr = row.peripheralId ?: return@thread
            // A ring or a standard sensor reconnects through its own source.
            val gen = com.ixledor.oura.OuraRingGen.entries.firstOrNull { it.name == row.model }
            val sensor = sensorFor(row.brand)
            if (gen != null || sensor != null) {
                // A ring adopted while this read ran has its link already: connecting again would drop the key it is installing.
                if (gen != null && ouraSource.lastDevice != null) return@thread
                sourceCoordinator.onActiveDeviceChanged(row.id)
                android.os.Handler(mainLooper).post { if (gen != null) ouraSource.connect(addr, gen) else sensor?.connect(addr) }
                return@thread
            }
            val model = com.ixledor.ble.WhoopModel.entries.firstOrNull { it.name == row.model } ?: return@thread
            // A strap paired while this read ran has its link already: connecting again would restart it mid-sync.
            if (ble.lastDeviceAddress != null) return@thread
            sourceCoordinator.onActiveDeviceChanged(row.id)
            ble.connect(com.ixledor.ble.WhoopBleClient.DiscoveredWhoop(addr, row.nickname, 0, model))
        }
    }

    // ---- end devices ----

    // ---- settings ----
    /** A cloud backup staged last run is applied before anything opens the database; then the hourly backup starts. */
    private fun startCloudBackup() {
        com.ixledor.data.HealthyantraCloudSnapshots.applyPendingAtLaunch(this)
        com.ixledor.data.HealthyantraCloudSnapshots.start(this)
    }

    // ---- end settings ----

    // ---- background ----
    /** WorkManager starts on first use with this configuration (the widget and report workers). */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    /** The active device's id from the device registry; the default strap's before any is paired. */
    val activeDeviceId: String
        get() = runBlocking(Dispatchers.IO) {
            runCatching { DeviceRegistry(WhoopDatabase.get(this@NoopApplication).whoopDao()).activeDeviceId() }.getOrNull()
        } ?: "my-whoop"

    // ---- end background ----
}
