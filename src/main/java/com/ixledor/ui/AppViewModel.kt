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
    /** Every paired device's and import source's workouts, newest first; [loadWorkouts] reloads it. */
    val workouts = kotlinx.coroutines.flow.MutableStateFlow<List<com.ixledor.data.WorkoutRow>>(emptyList())

    suspend fun loadWorkouts() {
        val ids = repo.dao.pairedDevices().map { it.id } + listOf(com.ixledor.ingest.WhoopCsvImporter.SOURCE,
            com.ixledor.ingest.AppleHealthImporter.SOURCE, com.ixledor.ingest.HealthConnectImporter.SOURCE,
            com.ixledor.ingest.LiftingImporter.SOURCE, WhoopRepository.ACTIVITY_FILE_ID)
        workouts.value = ids.distinct().flatMap { repo.dao.workouts(it, 0L, Long.MAX_VALUE, 1_000) }.sortedByDescending { it.startTs }
    }

    /** Registers an import source (or a device) in the device registry; a [connected] one becomes the active device. */
    suspend fun registerDevice(row: com.ixledor.data.PairedDeviceRow, connected: Boolean) {
        repo.dao.upsertPairedDevice(row)
        if (connected) com.ixledor.data.DeviceRegistry(repo.dao).setActive(row.id)
    }

    /** Removes everything the Apple Health import stored. */
    suspend fun clearAppleHealthImport() = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        val db = com.ixledor.data.WhoopDatabase.get(appContext).openHelper.writableDatabase
        for (table in listOf("apple_daily_samples", "apple_step_hours", "daily_metrics", "hr_samples", "sleep_sessions", "workouts")) {
            db.execSQL("DELETE FROM $table WHERE device_id = ?", arrayOf(com.ixledor.ingest.AppleHealthImporter.SOURCE))
        }
    }

    val healthConnectAutoSync = kotlinx.coroutines.flow.MutableStateFlow(HealthConnectSync.autoSync(app))
    val healthConnectSyncIntervalHours = kotlinx.coroutines.flow.MutableStateFlow(HealthConnectSync.intervalHours(app))
    val healthConnectWriteBack = kotlinx.coroutines.flow.MutableStateFlow(HealthConnectSync.writeBack(app))
    val hcWritebackStatus = kotlinx.coroutines.flow.MutableStateFlow(HealthConnectSync.writebackStatus(app))

    fun setHealthConnectAutoSync(on: Boolean) {
        HealthConnectSync.setAutoSync(appContext, on)
        healthConnectAutoSync.value = on
    }

    /** A new interval reschedules a running auto-sync. */
    fun setHealthConnectSyncIntervalHours(hours: Int) {
        HealthConnectSync.setIntervalHours(appContext, hours)
        healthConnectSyncIntervalHours.value = hours
        if (healthConnectAutoSync.value) HealthConnectSync.run(appContext)
    }

    fun setHealthConnectWriteBack(on: Boolean) {
        HealthConnectSync.setWriteBack(appContext, on)
        healthConnectWriteBack.value = on
    }

    /**
     * With write-back on, writes the active device's history to Health Connect, once (or again
     * when [force]d), and keeps the outcome in [hcWritebackStatus].
     */
    suspend fun runHealthConnectBackfillIfNeeded(context: Context, force: Boolean = false) {
        if (!HealthConnectSync.writeBack(context) || (!force && HealthConnectSync.backfillDone(context))) return
        val id = repo.dao.activeDeviceId() ?: return
        val now = System.currentTimeMillis()
        val status = runCatching { com.ixledor.ingest.HealthConnectWriter.write(context, repository, id) }.fold(
            { HcWritebackStatus(it.statusCode, now, it.written) },
            { HcWritebackStatus("REMOTE_ERROR", now, 0) },
        )
        HealthConnectSync.saveWritebackStatus(context, status)
        hcWritebackStatus.value = status
    }
    // ---- end ingest ----
}
