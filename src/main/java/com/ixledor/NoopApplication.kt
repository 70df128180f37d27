package com.ixledor

import android.app.Application
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository

/** The application: holds the long-lived parts that activities, services, workers and widgets share. */
class NoopApplication : Application() {
    val repository: WhoopRepository by lazy { WhoopRepository(WhoopDatabase.get(this)) }

    // ---- start ----

    // ---- end start ----

    // ---- devices ----
    /** The strap link, owned by the connection service's companion (one per process). */
    val ble: com.ixledor.ble.WhoopBleClient get() = com.ixledor.ble.WhoopConnectionService.client(this)
    val deviceRegistry: com.ixledor.data.DeviceRegistry by lazy { com.ixledor.data.DeviceRegistry(WhoopDatabase.get(this).whoopDao()) }
    val sourceCoordinator: com.ixledor.ble.SourceCoordinator by lazy { com.ixledor.ble.SourceCoordinator(ble, deviceRegistry) }

    /** Starts the connection service and reconnects the active strap, if one is paired. */
    override fun onCreate() {
        super.onCreate()
        com.ixledor.ble.WhoopConnectionService.start(this)
        kotlin.concurrent.thread(name = "strap-reconnect") {
            val row = kotlinx.coroutines.runBlocking {
                deviceRegistry.activeDeviceId()?.let { deviceRegistry.dao.pairedDevice(it) }
            } ?: return@thread
            val model = com.ixledor.ble.WhoopModel.entries.firstOrNull { it.name == row.model } ?: return@thread
            val addr = row.peripheralId ?: return@thread
            sourceCoordinator.onActiveDeviceChanged(row.id)
            ble.connect(com.ixledor.ble.WhoopBleClient.DiscoveredWhoop(addr, row.nickname, 0, model))
        }
    }

    // ---- end devices ----

    // ---- background ----

    // ---- end background ----
}
