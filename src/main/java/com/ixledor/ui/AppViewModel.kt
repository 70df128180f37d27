package com.ixledor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopRepository

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val noopApp: NoopApplication = app as NoopApplication
    val appContext: Context = app.applicationContext
    val repository: WhoopRepository = noopApp.repository
    val repo: WhoopRepository get() = repository

    // ---- start ----

    // ---- end start ----

    // ---- today ----

    // ---- end today ----

    // ---- devices ----
    /** The strap link and its live state. */
    val ble: com.ixledor.ble.WhoopBleClient get() = noopApp.ble
    val live: kotlinx.coroutines.flow.StateFlow<com.ixledor.ble.LiveState> get() = ble.state
    val deviceRegistry: com.ixledor.data.DeviceRegistry get() = noopApp.deviceRegistry

    /** The strap model the next scan looks for. */
    val selectedModel = kotlinx.coroutines.flow.MutableStateFlow(com.ixledor.ble.WhoopModel.WHOOP4)

    fun setSelectedModel(model: com.ixledor.ble.WhoopModel) { selectedModel.value = model }

    /** Scans for straps of [model]; what it finds collects in `ble.discovered`. */
    fun presentWhoopScan(model: com.ixledor.ble.WhoopModel) {
        setSelectedModel(model)
        ble.startScan(model)
    }

    fun stopWhoopScan() = ble.stopScan()

    /** Pairs [strap]: registers it as the active device, connects, bonds and syncs. */
    fun connectWhoop(strap: com.ixledor.ble.WhoopBleClient.DiscoveredWhoop) = ble.connect(strap)

    fun disconnect() = ble.disconnect()

    fun buzzStrapOnce() = ble.buzz(1)

    fun syncNow() = ble.syncNow()

    fun abortWhoopSync() = ble.abortSync()

    /** Re-runs the strap setup on the open link. */
    fun startRapidFire(context: Context) = ble.rerunSetup()

    /** Forgets the strap: drops the link and stops reconnecting; its stored history stays. */
    fun forgetWhoopStrap(context: Context) = ble.forget()

    /** The Live screen turns the strap's live heart rate on while shown and off when left. */
    fun acquireRealtimeHr() = ble.setRealtimeHr(true)

    fun releaseRealtimeHr() = ble.setRealtimeHr(false)

    /** Makes sure the strap streams live heart rate (the broadcast shares it). */
    fun ensureBiometricStreaming() = ble.setRealtimeHr(true)

    // ---- end devices ----

    // ---- training ----

    // ---- end training ----

    // ---- trends ----

    // ---- end trends ----

    // ---- settings ----

    // ---- end settings ----

    // ---- coach ----

    // ---- end coach ----

    // ---- ingest ----

    // ---- end ingest ----
}
