package com.ixledor.ble

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.ixledor.alarm.SmartAlarmStore
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.WhoopDatabase
import com.ixledor.data.WhoopRepository
import com.ixledor.location.LocationTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import com.ixledor.data.DailyMetric
import java.time.Instant
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.retryWhen
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * The foreground service that keeps the strap link alive: it owns the one [WhoopBleClient] of the
 * process ([client]) and shows the link's state in an ongoing notification.
 */
class WhoopConnectionService : Service() {
    /** Taken once: a service that outlives its test would otherwise take the process's client from the next test's application. */
    val ble: WhoopBleClient by lazy { client(this) }
    val repo: WhoopRepository get() = repository(this)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** The phone's GPS, streamed into the workout route while a GPS session is active. */
    val locationTracker by lazy { LocationTracker(this) }
    var gpsJob: Job? = null

    /** Appends every fix to the GPS session until cancelled. */
    suspend fun gpsTrackingLoop() = LocationStreamer(this).collectLocation()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val nm = getSystemService(NotificationManager::class.java)!!
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Strap connection", NotificationManager.IMPORTANCE_LOW))
        scope.launch { heartRate.collect(SmartAlarmHrCollector(SmartAlarmStore(this@WhoopConnectionService), this@WhoopConnectionService)) }
        startForegroundCompat(buildNotification(ble.state.value, null), false)
        // Every live-state change (and every change to the day rows) is a notify tick.
        scope.launch {
            combine(ble.state, dayRows()) { state, days -> state to days }
                .map { (state, days) -> buildNotifyTick(state, days) }
                // A failed tick is skipped and the ticks start again a minute later, so an error that stays doesn't spin.
                .retryWhen { cause, _ -> skipNotifyTickOnError(cause); delay(60_000L); true }
                .collect(NotifyTickCollector(this@WhoopConnectionService, scope))
        }
        scope.launch { gpsActive.distinctUntilChanged().collect(GpsActiveCollector(this@WhoopConnectionService, scope)) }
        registerReceiver(screenOff, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    /** Without the background connection, the strap's live stream stops when the screen goes off. */
    private val screenOff = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (!ble.backgroundConnection) ble.setRealtimeHr(false)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(screenOff)
        scope.cancel()
        super.onDestroy()
    }

    /** The smart alarm's wake detector and its window state, fed by [SmartAlarmHrCollector]. */
    val sleepWatcher = SleepWatcher()
    var inAlarmWindow = false
    var loggedAlarmWindowHr = false

    /** The active device's merged day rows, read again whenever they or the active device change. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private fun dayRows(): Flow<List<DailyMetric>> = WhoopDatabase.get(this).invalidationTracker
        .createFlow("paired_devices")
        .map { repo.dao.activeDeviceId().orEmpty() }
        .distinctUntilChanged()
        .flatMapLatest { repo.daysMergedFlow(it) }

    /** The notify tick's memo and its alert and widget gates. */
    val notifyDayStateCache = NotifyDayStateCache()
    var lastBatteryAlertKey: Pair<Int?, Boolean?>? = null
    var lastRuntimeEvalPct: Int? = null
    var lastStressScoreAtMs = 0L

    /** The usual middle of the night's sleep, seconds since local midnight; null without recent nights. */
    var habitualMidsleepCache: Int? = null

    fun localSecOfDayNow(): Int = LocalTime.now().toSecondOfDay()

    /** Median mid-sleep of the active device's nights of the last 14 days (evening times counted before midnight). */
    suspend fun refreshHabitualMidsleep() {
        val now = System.currentTimeMillis() / 1000
        val id = repo.dao.activeDeviceId() ?: return
        val mids = repo.dao.sleepSessions(id, now - 14 * 86_400L, now, 100).map { s ->
            val sec = Instant.ofEpochSecond((s.startTs + s.endTs) / 2).atZone(ZoneId.systemDefault()).toLocalTime().toSecondOfDay()
            if (sec >= 12 * 3600) sec - 86_400 else sec
        }.sorted()
        habitualMidsleepCache = if (mids.isEmpty()) null else Math.floorMod(mids[mids.size / 2], 86_400)
    }

    fun buildNotification(state: LiveState, recovery: Double?): Notification {
        val text = when {
            state.backfilling -> "Syncing history"
            state.connected -> listOfNotNull(
                state.heartRate?.let { "$it bpm" },
                state.batteryPct?.let { "battery ${it.toInt()}%" },
                recovery?.let { "recovery ${it.toInt()}%" },
            ).joinToString(" · ").ifEmpty { "Connected" }
            state.scanning -> "Scanning"
            else -> "Not connected"
        }
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle("Strap")
            .setContentText(text)
            .setOngoing(true)
            .build()
    }

    fun postNotification(state: LiveState, recovery: Double?) {
        getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, buildNotification(state, recovery))
    }

    /** Runs in the foreground as a connected device, and as a location one while [location]. */
    fun startForegroundCompat(notification: Notification, location: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val type = ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE or
                (if (location) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0)
            startForeground(NOTIFICATION_ID, notification, type)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
    }

    companion object {
        const val STRESS_RESCORE_INTERVAL_MS = 15 * 60_000L
        private const val CHANNEL_ID = "strap_connection"
        private const val NOTIFICATION_ID = 4201

        @Volatile private var client: WhoopBleClient? = null
        @Volatile private var repository: WhoopRepository? = null

        /** The application's repository, so the strap's stores and the screens share one. */
        fun repository(context: Context): WhoopRepository = (context.applicationContext as? com.ixledor.NoopApplication)?.repository ?: repository ?: synchronized(this) {
            repository ?: WhoopRepository(WhoopDatabase.get(context)).also { repository = it }
        }

        /** The application's one strap client (a process holds one application; a test run, one a test). */
        fun client(context: Context): WhoopBleClient = client?.takeIf { it.context === context.applicationContext } ?: synchronized(this) {
            client?.takeIf { it.context === context.applicationContext } ?: WhoopBleClient(
                context.applicationContext,
                repository(context),
                DeviceRegistry(WhoopDatabase.get(context).whoopDao()),
            ).also { client = it }
        }

        /** Starts the service in the foreground. */
        fun start(context: Context) {
            context.startForegroundService(Intent(context, WhoopConnectionService::class.java))
        }
    }
}
