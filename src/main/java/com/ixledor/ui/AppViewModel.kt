package com.ixledor.ui

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import com.ixledor.NoopApplication
import com.ixledor.data.WhoopRepository
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.distinctUntilChanged

/** The screens' shared state and actions, over the application's repository, stores and clients. */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    val noopApp: NoopApplication = app as NoopApplication
    val appContext: Context = app.applicationContext
    val repository: WhoopRepository = noopApp.repository
    val repo: WhoopRepository get() = repository

    // ---- start ----
    /** The active strap's id (the device registry's active row), null before one is paired; follows pairing changes. */
    val activeStrapIdFlow: kotlinx.coroutines.flow.StateFlow<String?> =
        com.ixledor.data.WhoopDatabase.get(appContext).invalidationTracker.createFlow("paired_devices")
            .map { repo.dao.activeDeviceId() }
            .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, null)

    /** The id that reads use: the active strap's, else the application's default device. */
    val activeStrapId: String get() = activeStrapIdFlow.value ?: noopApp.activeDeviceId

    // ---- end start ----

    // ---- today ----
    private val todayScope = todayScope(this)

    /** The merged daily rows of the active device and its sources, oldest first. */
    val recentDays: kotlinx.coroutines.flow.StateFlow<List<com.ixledor.data.DailyMetric>> = recentDaysFlow(this, todayScope)

    /** Today's row (the logical day's, else the local date's), null until there is one; set by [DailyMetricsCollector]. */
    val _today = kotlinx.coroutines.flow.MutableStateFlow<com.ixledor.data.DailyMetric?>(null)
    val today: kotlinx.coroutines.flow.StateFlow<com.ixledor.data.DailyMetric?> = _today
    val _healthAlert = kotlinx.coroutines.flow.MutableStateFlow<com.ixledor.notif.IllnessAlertNotifier.Alert?>(null)
    var lastCircadianBins: Pair<Double?, Double> = null to 0.0

    suspend fun circadianActivityBins(): Pair<Double?, Double> = circadianBins(this)

    suspend fun illnessJournalContext(days: List<com.ixledor.data.DailyMetric>): String? = journalContext(this, days)

    /** The application's default device, for reads before a strap is active. */
    val deviceId: String get() = noopApp.activeDeviceId
    val profileStore: ProfileStore get() = ProfileStore.from(appContext)

    /** Per day, the computed HRV beat-overcount metric over the days shown. */
    val hrvRrOvercountByDay: kotlinx.coroutines.flow.StateFlow<Map<String, Double>> =
        AppViewModelSpecialMap4Flow(recentDays, this).stateIn(todayScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, emptyMap())

    val dayCycleMode = kotlinx.coroutines.flow.MutableStateFlow(
        com.ixledor.analytics.DayCycleMode.entries.firstOrNull { it.name == NoopPrefs.of(app).getString(DAY_CYCLE_KEY, null) }
            ?: com.ixledor.analytics.DayCycleMode.MIDNIGHT,
    )

    fun setDayCycleMode(mode: com.ixledor.analytics.DayCycleMode) {
        NoopPrefs.of(appContext).edit().putString(DAY_CYCLE_KEY, mode.name).apply()
        dayCycleMode.value = mode
    }

    init {
        // Each change of the daily rows resets today's row and runs the alerts, reports and widget built on it, off the main thread.
        todayScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) { recentDays.collect(DailyMetricsCollector(this@AppViewModel, todayScope)) }
        }
        // With auto-sync on, Health Connect is pulled once as the app starts.
        if (HealthConnectSync.autoSync(app)) todayScope.launch(kotlinx.coroutines.Dispatchers.IO) { AppViewModelSyncRan(this@AppViewModel).run() }
    }

    /** The heart rate from [from] to [to] (epoch seconds) in one-minute buckets. */
    suspend fun hrSeries(from: Long, to: Long): Result<List<com.ixledor.data.HrBucket>> =
        runCatching { repo.hrBucketsUnion(todayDeviceId(this), from, to, 60L) }

    /** Stores a night's edited window: the group's fragments are clipped to it, those outside it deleted. */
    suspend fun updateSleepGroupTimes(group: List<com.ixledor.data.SleepSession>, start: Long, end: Long) {
        val plan = com.ixledor.analytics.SleepGroupEdit.plan(group, start, end)
        plan.clipped.forEach { repo.dao.updateSleepSession(it) }
        plan.dropped.forEach { repo.deleteSleepSessionRowOnly(it) }
        // The edited night is staged again inside its new times, and its day scored again.
        com.ixledor.analytics.IntelligenceEngine.invalidate(appContext)
        group.firstOrNull()?.let { runCatching { com.ixledor.analytics.IntelligenceEngine.analyzeRecent(appContext, repo, it.deviceId, "edit") } }
    }

    /** Deletes a session; a detected one leaves a dismissal so detection doesn't bring it back. */
    suspend fun deleteSleepSession(s: com.ixledor.data.SleepSession) {
        repo.deleteSleepSessionRowOnly(s)
        if (com.ixledor.analytics.DismissedSleepGuard.writesTombstoneOnDelete(s.userEdited)) {
            repo.dao.insertDismissedSleep(listOf(com.ixledor.data.DismissedSleep(s.deviceId, s.startTs, s.endTs)))
        }
    }

    /** Stores a nap the user logged, as an edited session of the active device. */
    suspend fun addManualNap(startTs: Long, endTs: Long) {
        repo.dao.insertSleepSession(com.ixledor.data.SleepSession(todayDeviceId(this), startTs, endTs, userEdited = true))
    }

    internal val detectedNaps = DetectedNaps(this, todayScope)

    fun setNapDetectionEnabled(enabled: Boolean) = detectedNaps.setEnabled(enabled)

    /** Detected naps not yet accepted or dismissed; none while detection is off. */
    fun pendingNaps(): List<com.ixledor.analytics.NapCandidate> = detectedNaps.pending()

    /** Stores the nap as a session and returns what is left pending. */
    suspend fun acceptDetectedNap(nap: com.ixledor.analytics.NapCandidate): List<com.ixledor.analytics.NapCandidate> {
        addManualNap(nap.start, nap.end)
        return detectedNaps.handle(nap)
    }

    fun dismissDetectedNap(nap: com.ixledor.analytics.NapCandidate): List<com.ixledor.analytics.NapCandidate> =
        detectedNaps.handle(nap)

    /** Puts back sessions an edit or delete took away, with no dismissal left for them. */
    suspend fun restoreSleepSessions(sessions: List<com.ixledor.data.SleepSession>) = sessions.forEach {
        repo.dao.insertSleepSession(it)
        repo.dao.deleteDismissedSleep(it.deviceId, it.startTs)
    }
    /** The active device's registry row; follows pairing, renaming and switching. */
    private val activeDevice: kotlinx.coroutines.flow.StateFlow<com.ixledor.data.PairedDeviceRow?> =
        com.ixledor.data.WhoopDatabase.get(appContext).invalidationTracker.createFlow("paired_devices")
            .map { repo.dao.activeDeviceId()?.let { id -> repo.dao.pairedDevice(id) } }
            .stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, null)
    val activeDeviceName: kotlinx.coroutines.flow.StateFlow<String?> = activeDevice.mapState { it?.let(::deviceTitle) }
    val activeIsWhoop: kotlinx.coroutines.flow.StateFlow<Boolean> = activeDevice.mapState { it?.brand == "WHOOP" }
    val activeIsOura: kotlinx.coroutines.flow.StateFlow<Boolean> = activeDevice.mapState { it?.brand == "Oura" }
    val ouraBatteryPct: kotlinx.coroutines.flow.StateFlow<Int?> get() = noopApp.sourceCoordinator.ouraBatteryPct

    private fun <T, R> kotlinx.coroutines.flow.StateFlow<T>.mapState(f: (T) -> R): kotlinx.coroutines.flow.StateFlow<R> =
        map(f).stateIn(viewModelScope, kotlinx.coroutines.flow.SharingStarted.Eagerly, f(value))
    private val DAY_CYCLE_KEY get() = "noop.dayCycleMode"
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

    /** Forgets the strap: drops the link and stops reconnecting, and its row is no longer active; its stored history stays. */
    fun forgetWhoopStrap(context: Context) {
        ble.forget()
        // Read under the store lock: a serial adoption moves the registry's active id and the link's together.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            ble.storeLock.withLock { val id = ble.deviceId; if (id != null && deviceRegistry.activeDeviceId() == id) deviceRegistry.dao.demoteActive() }
        }
    }

    /** The Live screen turns the strap's live heart rate on while shown and off when left. */
    fun acquireRealtimeHr() = ble.setRealtimeHr(true)

    fun releaseRealtimeHr() = ble.setRealtimeHr(false)

    /** Makes sure the strap streams live heart rate (the broadcast shares it). */
    fun ensureBiometricStreaming() = ble.setRealtimeHr(true)

    /** Turns the phone's heart-rate broadcast on (with the strap's live heart rate streaming) or off. */
    fun setHrBroadcast(on: Boolean) {
        if (on) { ensureBiometricStreaming(); noopApp.hrBroadcaster.start() } else noopApp.hrBroadcaster.stop()
    }

    /** Drops and reopens the link to the Oura ring: the active one, else the first adopted. */
    fun reconnectOuraRing() {
        viewModelScope.launch {
            val (rings, active) = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                deviceRegistry.all().filter { r -> r.peripheralId != null && com.ixledor.oura.OuraRingGen.entries.any { it.name == r.model } } to
                    deviceRegistry.activeDeviceId()
            }
            val row = rings.firstOrNull { it.id == active } ?: rings.firstOrNull() ?: return@launch
            noopApp.ouraSource.stop()
            noopApp.ouraSource.connect(row.peripheralId!!, com.ixledor.oura.OuraRingGen.valueOf(row.model))
        }
    }

    /** Asks the system to bond with the ring last connected. */
    @android.annotation.SuppressLint("MissingPermission")
    fun bondOuraRing() { noopApp.ouraSource.lastDevice?.createBond() }

    /** Strap link settings, kept and applied by the strap link. */
    fun setBackgroundConnectionEnabled(on: Boolean) { ble.backgroundConnection = on }
    fun setFastHistorySyncEnabled(on: Boolean) { ble.fastHistorySync = on }
    fun setFastLinkPhyEnabled(on: Boolean) { ble.fastLinkPhy = on }
    fun setContinuousHrvEnabled(on: Boolean) { ble.continuousHrv = on }
    fun setContinuousHrvOvernightOnly(on: Boolean) { ble.continuousHrvOvernightOnly = on }

    fun setHrvWindow(window: HrvWindow) = UnitPrefs.setHrvWindow(appContext, window)

    /** Analyses the active device's recent days again now (after a change of HRV window or a recalibration). */
    fun reanalyze() = viewModelScope.launch {
        runCatching { com.ixledor.analytics.IntelligenceEngine.analyzeRecent(appContext, repo, todayDeviceId(this@AppViewModel), "reanalyze") }
    }

    /** Re-scores the recent nights: clears the analysis watermark, then syncs. */
    fun forceResyncReplay() {
        NoopPrefs.setAnalyzeWatermark(appContext, "")
        syncNow()
    }

    /** The last read-only check of the strap's advertised name, as a line to show. */
    val advertisingNameProbe = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)

    fun checkAdvertisingName() {
        advertisingNameProbe.value = ble.checkAdvertisingName()?.let { "The strap advertises as \"$it\"." } ?: "The strap's name is not known yet."
    }

    /** The strap log with the link state it was taken in, for a bug report; null when it can't be read. */
    suspend fun exportIssueBundle(): String? = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        runCatching {
            val s = live.value
            "Strap ${ble.establishedModel()?.displayName ?: "-"} firmware=${s.strapFirmware ?: "-"} connected=${s.connected} " +
                "bonded=${s.bonded} encryptedBond=${s.encryptedBond} lastSyncAt=${s.lastSyncAt ?: "-"} lastSyncError=${s.lastSyncError ?: "-"}\n" +
                ble.exportLogText()
        }.getOrNull()
    }

    fun investigationGeneration(): com.ixledor.ble.WhoopModel? = ble.establishedModel()

    /** WHOOP 5 / MG experiments, through the strap link. */
    fun turnOnEcgGate() = ble.turnEcgGate(true)
    fun turnOffEcgGate() = ble.turnEcgGate(false)
    fun probeEnableEcgStream() = turnOnEcgGate()
    fun probeDisableEcgStream() = turnOffEcgGate()
    fun probeStartEcgStream() = ble.ecgStartCapture()
    fun probeStopEcgStream() = ble.ecgStopCapture()
    fun sendEnableSequence() = ble.enableWhoop5DeepData()
    fun r22EnableR22() = ble.enableWhoop5DeepData()
    fun turnDeepDataBackOff() = ble.disableWhoop5DeepData()
    fun r22ClearR22Stream() = ble.disableWhoop5DeepData()
    fun dismissR22Disable() = ble.clearR22DisableReport()

    /** Sets the strap's heart-rate broadcast; [done] hears false when it is turned on with no strap connected. */
    fun writeBroadcastHr(on: Boolean, done: (Boolean) -> Unit) {
        ble.broadcastHr = on
        done(!on || live.value.connected)
    }

    init {
        // Once a bonded strap names the same serial at two rests between syncs, its history moves onto the
        // serial's stable id, all at once while no sync is storing under the old one.
        viewModelScope.launch {
            val gate = com.ixledor.protocol.RepeatedSerialGate()
            live.map { s -> s.strapSerial?.takeIf { s.bonded && !s.backfilling } }.distinctUntilChanged().collect { serial ->
                gate.offer(serial ?: return@collect)?.let { SerialAdoptionJob(it, this@AppViewModel).adopt() }
            }
        }
    }

    // ---- end devices ----

    // ---- training ----

    /** A workout being recorded: its sport and clock (ms, paused time kept apart) and live stats from the heart rate. */
    data class ActiveWorkout(
        val sport: com.ixledor.analytics.Sport,
        val startMs: Long,
        val gpsEnabled: Boolean,
        val pausedAtMs: Long? = null,
        val pausedDurationMs: Long = 0L,
        val avgHr: Int = 0,
        val peakHr: Int = 0,
        val liveStrain: Double = 0.0,
        val distanceM: Double = 0.0,
        val paceSecPerKm: Double? = null,
        val lastHr: Int? = null,
    )

    private val activeWorkoutState = kotlinx.coroutines.flow.MutableStateFlow<ActiveWorkout?>(null)
    val activeWorkout: kotlinx.coroutines.flow.StateFlow<ActiveWorkout?> = activeWorkoutState
    private val workoutHr = mutableListOf<com.ixledor.data.HrSample>()

    /** Raised by [openActiveWorkout]: the Live screen opens the running workout full screen. */
    val activeWorkoutOpenRequested = kotlinx.coroutines.flow.MutableStateFlow(false)

    fun startWorkout(sport: com.ixledor.analytics.Sport, gps: Boolean) {
        workoutHr.clear()
        activeWorkoutState.value = ActiveWorkout(sport, System.currentTimeMillis(), gps)
        if (gps) com.ixledor.location.GpsSession.start()
        if (HapticPrefs.isEnabled(appContext, "haptics.workout")) ble.buzz(1)
        android.util.Log.i(WorkoutEditing.TAG, AppViewModelStartWorkoutTrace(sport).invoke())
    }

    fun quickStartWorkout() = startWorkout(com.ixledor.analytics.WorkoutSport.default, false)

    // The GPS route's distance, and the pace over it, follow the running workout.
    init {
        viewModelScope.launch {
            com.ixledor.location.GpsSession.state.collect { g ->
                val w = activeWorkoutState.value?.takeIf { it.gpsEnabled && g.active } ?: return@collect
                val s = ActiveWorkoutClock.activeElapsedSeconds(w.startMs, w.pausedAtMs, w.pausedDurationMs, System.currentTimeMillis())
                activeWorkoutState.value = w.copy(distanceM = g.distanceM, paceSecPerKm = if (g.distanceM > 0) s / (g.distanceM / 1000) else null)
            }
        }
    }

    fun pauseWorkout() {
        val w = activeWorkoutState.value ?: return
        if (w.pausedAtMs == null) activeWorkoutState.value = w.copy(pausedAtMs = System.currentTimeMillis())
    }

    fun resumeWorkout() {
        val w = activeWorkoutState.value ?: return
        val at = w.pausedAtMs ?: return
        activeWorkoutState.value = w.copy(pausedAtMs = null, pausedDurationMs = w.pausedDurationMs + (System.currentTimeMillis() - at))
    }

    fun togglePause() = if (activeWorkoutState.value?.pausedAtMs != null) resumeWorkout() else pauseWorkout()

    fun openActiveWorkout() {
        if (activeWorkoutState.value != null) activeWorkoutOpenRequested.value = true
    }

    /** Ends the running workout and stores it as a workout row. */
    fun endWorkout() {
        val w = activeWorkoutState.value ?: return
        activeWorkoutState.value = null
        val route = if (w.gpsEnabled) com.ixledor.location.GpsSession.stop() else null
        val row = WorkoutEditing.recorded(w.copy(distanceM = route?.distanceM ?: w.distanceM), workoutHr.toList(), System.currentTimeMillis(), ProfileStore.from(appContext).sex)
        saveWorkout(row.copy(routePolyline = route?.polyline))
    }

    /** Feeds a live heart-rate reading into the running workout's stats (not while paused). */
    fun ingestHr(bpm: Int) {
        val w = activeWorkoutState.value ?: return
        if (w.pausedAtMs != null || bpm <= 0) return
        workoutHr += com.ixledor.data.HrSample(WorkoutEditing.STRAP_ID, System.currentTimeMillis() / 1000, bpm)
        val strain = WorkoutEditing.strain(workoutHr, ProfileStore.from(appContext).sex) ?: 0.0
        activeWorkoutState.value = w.copy(
            avgHr = workoutHr.map { it.bpm }.average().toInt(),
            peakHr = maxOf(w.peakHr, bpm),
            lastHr = bpm,
            liveStrain = strain,
        )
    }

    /** The zone coach's smoothed heart rate (null after a frame without beats) and the zone it last cued. */
    private var smoothedHr: Double? = null
    private var coachedZone = 0
    private var lastDoubleTaps = ble.state.value.doubleTaps

    fun resetSmoothing() { smoothedHr = null }

    /**
     * Zone coaching: a triple buzz (the live coach's ease off, so only while Automations > Haptics > Live
     * session is on) when the smoothed heart rate climbs into Zone 5 and, with the recovery cue on, one buzz
     * when it then falls back to Zone 1.
     */
    fun coachZone(s: com.ixledor.ble.LiveState) {
        val hr = s.heartRate ?: return
        val smoothed = smoothedHr?.let { it + (hr - it) * 0.3 } ?: hr.toDouble()
        smoothedHr = smoothed
        if (!NoopPrefs.zoneCoaching(appContext)) return
        val profile = ProfileStore.from(appContext)
        val custom = profile.hrZoneThresholds?.takeIf { profile.hasCustomHrZones }
        val zone5 = custom?.getOrNull(4) ?: Math.round(profile.hrMax * 0.9).toInt()
        val zone1Top = custom?.getOrNull(1) ?: Math.round(profile.hrMax * 0.6).toInt()
        when {
            smoothed >= zone5 && coachedZone != 5 -> {
                coachedZone = 5
                if (HapticPrefs.isEnabled(appContext, "haptics.liveSession")) ble.buzz(com.ixledor.protocol.LiveSessionHaptics.pulses(com.ixledor.protocol.LiveSessionHaptics.Signal.EASE_OFF).size)
            }
            smoothed < zone1Top && coachedZone == 5 -> {
                coachedZone = 1
                if (NoopPrefs.zoneCoachRecovery(appContext)) ble.buzz(1)
            }
        }
    }

    /** The stress-onset nudge's recent beats (the last frame's list, not to count twice) and detector state. */
    private val stressRr = ArrayDeque<Int>()
    private var lastStressRr: List<Int>? = null
    private var stressOnset = com.ixledor.analytics.StressOnsetDetector.State.INITIAL

    /** Stress-onset nudge: with the stress check-in and its breathing nudge on, a buzz when resting HRV dips and holds. */
    fun nudgeOnStress(s: com.ixledor.ble.LiveState) {
        if (s.rr.isEmpty() || s.rr === lastStressRr) return
        lastStressRr = s.rr
        stressRr.addAll(s.rr)
        while (stressRr.size > 2 * com.ixledor.analytics.StressOnsetDetector.FAST_WINDOW_BEATS) stressRr.removeFirst()
        val now = System.currentTimeMillis() / 1000
        val config = com.ixledor.analytics.StressOnsetDetector.Config(BiofeedbackPrefs.checkInEnabled(appContext), BiofeedbackPrefs.autoNudge(appContext))
        val d = com.ixledor.analytics.StressOnsetDetector.evaluate(stressRr.toList(), s.heartRate?.toDouble(), null,
            activeWorkoutState.value != null, stressOnset, config, now, java.util.TimeZone.getDefault().getOffset(now * 1000) / 1000L)
        stressOnset = d.nextState
        if (d.shouldNudge) ble.buzz(d.buzzLoops)
    }

    /** The inactivity nudge's still bout, and when it last looked. */
    private var sedentary = com.ixledor.analytics.SedentaryState()
    private var sedentaryCheckedAt = 0L

    /** Inactivity nudge: once a minute, a buzz when the strap's motion says the wearer has sat still too long. */
    fun nudgeOnInactivity(s: com.ixledor.ble.LiveState) {
        val now = System.currentTimeMillis() / 1000
        val c = appContext
        if (!InactivityPrefs.getBool(c, "inactivity.enabled", false) || now - sedentaryCheckedAt < 60) return
        sedentaryCheckedAt = now
        fun int(key: String, default: Int) = InactivityPrefs.getInt(c, "inactivity.$key", default)
        val config = com.ixledor.analytics.SedentaryConfig(
            enabled = true, thresholdMinutes = int("thresholdMinutes", 60), reNudgeMinutes = int("reNudgeMinutes", 30),
            buzzLoops = int("buzzLoops", 2), activeHoursEnabled = InactivityPrefs.getBool(c, "inactivity.activeHoursEnabled", true),
            activeStartMinutes = int("activeStartMinutes", 9 * 60), activeEndMinutes = int("activeEndMinutes", 17 * 60),
        )
        viewModelScope.launch {
            val gravity = repo.dao.gravitySamples(activeStrapId, now - config.smoothWindowSeconds.toLong(), now, 1000)
            val d = com.ixledor.analytics.SedentaryDetector.evaluate(gravity, s.worn, now,
                java.util.TimeZone.getDefault().getOffset(now * 1000) / 1000L, sedentary, config)
            sedentary = d.nextState
            if (d.shouldBuzz) ble.buzz(d.buzzLoops)
        }
    }

    /** Runs the chosen double-tap action once for each double tap the strap reported since the last state. */
    fun dispatchDoubleTap(s: com.ixledor.ble.LiveState) {
        val taps = s.doubleTaps - lastDoubleTaps
        lastDoubleTaps = s.doubleTaps
        if (taps > 0) testDoubleTapAction()
    }

    /** Arms the WHOOP 4 strap's own alarm at the smart alarm's deadline, when that buzz is on and the deadline is ahead. */
    fun reconcileStrapAlarm() {
        val store = com.ixledor.alarm.SmartAlarmStore(appContext)
        val deadlineMs = store.scheduledDeadlineMs
        if (ble.establishedModel != com.ixledor.ble.WhoopModel.WHOOP4) return
        // A zero epoch disarms the strap alarm once the alarm or its strap buzz is off.
        ble.setAlarm(if (store.enabled && store.buzzWhoop4 && deadlineMs > System.currentTimeMillis()) deadlineMs / 1000 else 0L)
    }

    private val SPO2_CANDIDATE_KEY = "noop.spo2CandidateDisplay"

    /** Whether SpO2 shows the candidate estimate. */
    val spo2CandidateDisplay = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.of(app).getBoolean(SPO2_CANDIDATE_KEY, false))

    fun setSpo2CandidateDisplay(on: Boolean) {
        NoopPrefs.of(appContext).edit().putBoolean(SPO2_CANDIDATE_KEY, on).apply()
        spo2CandidateDisplay.value = on
    }

    // The live state's beats, double taps and bond edges; dispatched, so it starts after the view model is built.
    init {
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            ble.state.collect(LiveStateCollector(this@AppViewModel, kotlin.jvm.internal.Ref.BooleanRef()))
        }
        // The strap link's address while it is up, so the coordinator attributes it to its own row.
        viewModelScope.launch {
            ble.state.map { if (it.connected) ble.lastDeviceAddress else null }.distinctUntilChanged().collect(ConnectedPeripheralCollector(this@AppViewModel))
        }
    }

    // ---- end training ----

    // ---- trends ----
    /** The merged daily rows of the active device (and the sources it unions), oldest first. */
    suspend fun trendsDays(): List<com.ixledor.data.DailyMetric> = repository.daysMerged(repository.dao.activeDeviceId().orEmpty())

    val _cycleTrackingEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.cycleTracking(app))
    val cycleTrackingEnabled: kotlinx.coroutines.flow.StateFlow<Boolean> = _cycleTrackingEnabled
    val _cycleAwarenessHidden = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.cycleAwarenessHidden(app))
    val cycleAwarenessHidden: kotlinx.coroutines.flow.StateFlow<Boolean> = _cycleAwarenessHidden
    val _periodStarts = kotlinx.coroutines.flow.MutableStateFlow<List<String>>(emptyList())
    val periodStarts: kotlinx.coroutines.flow.StateFlow<List<String>> = _periodStarts
    val _v5Signals = kotlinx.coroutines.flow.MutableStateFlow<com.ixledor.analytics.V5HealthSignals.Snapshot?>(null)
    val v5Signals: kotlinx.coroutines.flow.StateFlow<com.ixledor.analytics.V5HealthSignals.Snapshot?> = _v5Signals
    val _illnessWatchEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.illnessWatch(app))
    val illnessWatchEnabled: kotlinx.coroutines.flow.StateFlow<Boolean> = _illnessWatchEnabled

    fun setCycleEnabled(enabled: Boolean) = setCycleTrackingEnabled(enabled)

    fun setCycleTrackingEnabled(enabled: Boolean) {
        _cycleTrackingEnabled.value = enabled
        NoopPrefs.setCycleTracking(appContext, enabled)
        refreshCycle()
    }

    /** Hiding cycle awareness also ends tracking; showing it again doesn't restart it. */
    fun setCycleAwarenessHidden(hidden: Boolean) {
        _cycleAwarenessHidden.value = hidden
        NoopPrefs.setCycleAwarenessHidden(appContext, hidden)
        if (hidden) setCycleTrackingEnabled(false)
    }

    fun logPeriodStartToday() = logPeriodStart(java.time.LocalDate.now().toString())

    fun logPeriodStart(day: String) = cycleEdit { it.log(day) }

    fun deletePeriodStart(day: String) = cycleEdit { it.delete(day) }

    fun deleteAllPeriodStarts() = cycleEdit { it.deleteAll() }

    /** Reloads the logged starts and the phase estimate. */
    fun refreshCycle() = cycleEdit { }

    private val trendsScope get() = viewModelScope

    private fun cycleEdit(edit: suspend (com.ixledor.data.CycleTrackingStore) -> Unit) = trendsScope.launch {
        val store = com.ixledor.data.CycleTrackingStore(repository)
        edit(store)
        val starts = store.starts()
        _periodStarts.value = starts
        _v5Signals.value = com.ixledor.analytics.V5HealthSignals.evaluate(emptyList(), _cycleTrackingEnabled.value, starts, null, null, 0)
    }

    fun setIllnessWatchEnabled(enabled: Boolean) {
        _illnessWatchEnabled.value = enabled
        NoopPrefs.setIllnessWatch(appContext, enabled)
    }

    /** Every lab book reading, oldest first. */
    suspend fun labMarkers(): List<com.ixledor.data.LabMarkerRow> {
        val dao = repository.dao
        val book = com.ixledor.data.WhoopDao.LAB_BOOK_SOURCE_ID
        return dao.markerKeysPresent(book).flatMap { dao.labMarkersByKey(book, it) }.sortedBy { it.takenAt }
    }

    /** Stores [row]; an edited reading ([replacing]) is removed first, so its old day and marker are reprojected. */
    suspend fun saveLabMarker(row: com.ixledor.data.LabMarkerRow, replacing: com.ixledor.data.LabMarkerRow?) {
        if (replacing != null) repository.deleteLabMarker(replacing.id)
        repository.dao.upsertLabMarkers(listOf(row))
    }

    /** The newest day's metrics fused from every source that has a daily row. */
    suspend fun fusedRecord(): FusedRecord? {
        val dao = repository.dao
        val ids = dao.dailyMetricDeviceIds()
        val bySource = ids.associateWith { dao.days(it) }
        val day = bySource.values.flatten().maxOfOrNull { it.day } ?: return null
        val owner = dao.dayOwnerships().find { it.day == day }?.deviceId
        val from = java.time.LocalDate.parse(day).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond()
        val hr = ids.flatMap { id ->
            dao.hrSamples(id, from, from + 86_400, 200_000).map { com.ixledor.analytics.AlignedHeartRateFusion.Sample(it.ts, it.bpm.toDouble(), id) }
        }
        return fuseDay(day, bySource, owner, dao.activeDeviceId().orEmpty(), hr, from, from + 86_400)
    }

    /** The rhythm read of the active device's newest sleep in the last two days; null without one. */
    suspend fun lastNightRhythm(): RhythmNight? {
        val now = System.currentTimeMillis() / 1000
        val id = repository.dao.activeDeviceId().orEmpty()
        val sleep = repository.computedSleepSessionsUnion(id, now - 2 * 86_400, now).maxByOrNull { it.endTs } ?: return null
        val rr = repository.dao.rrIntervals(sleep.deviceId, sleep.startTs, sleep.endTs, 200_000).map { it.rrMs }
        val day = java.time.Instant.ofEpochSecond(sleep.endTs).atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString()
        return RhythmNight(day, com.ixledor.analytics.RhythmScreener.screen(rr))
    }
    // ---- end trends ----

    // ---- settings ----
    private val smartAlarm = com.ixledor.alarm.SmartAlarmStore(app)
    val phoneAlarmEnabled = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.enabled)
    val phoneAlarmTargetMinutes = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.targetMinutes)
    val phoneAlarmWindowMinutes = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.windowMinutes)
    val phoneAlarmWeekdays = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.weekdays)
    val phoneAlarmDayOverrides = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.dayOverrides)
    val buzzWhoop4Enabled = kotlinx.coroutines.flow.MutableStateFlow(smartAlarm.buzzWhoop4)

    fun canScheduleExactAlarms(): Boolean = com.ixledor.alarm.SmartAlarmScheduler.canScheduleExact(appContext)

    /** Stores the switch and arms (or cancels) the exact alarm; false when exact alarms aren't permitted. */
    fun setPhoneAlarmEnabled(enabled: Boolean): Boolean {
        smartAlarm.enabled = enabled
        phoneAlarmEnabled.value = enabled
        return com.ixledor.alarm.SmartAlarmScheduler.schedule(appContext, smartAlarm).also { reconcileStrapAlarm() }
    }

    fun setPhoneAlarmTargetMinutes(minutes: Int) {
        smartAlarm.targetMinutes = minutes; phoneAlarmTargetMinutes.value = minutes; rescheduleSmartAlarm()
    }

    fun setPhoneAlarmWindowMinutes(minutes: Int) {
        smartAlarm.windowMinutes = minutes; phoneAlarmWindowMinutes.value = minutes; rescheduleSmartAlarm()
    }

    fun setPhoneAlarmWeekdays(days: Set<Int>) {
        smartAlarm.weekdays = days; phoneAlarmWeekdays.value = days; rescheduleSmartAlarm()
    }

    fun setPhoneAlarmDayOverride(dow: Int, minutes: Int?) {
        smartAlarm.setDayOverride(dow, minutes); phoneAlarmDayOverrides.value = smartAlarm.dayOverrides; rescheduleSmartAlarm()
    }

    fun setBuzzWhoop4Enabled(enabled: Boolean) {
        smartAlarm.buzzWhoop4 = enabled; buzzWhoop4Enabled.value = enabled; reconcileStrapAlarm()
    }

    private fun rescheduleSmartAlarm() {
        if (smartAlarm.enabled) com.ixledor.alarm.SmartAlarmScheduler.schedule(appContext, smartAlarm)
        reconcileStrapAlarm()
    }

    val zoneCoaching = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.zoneCoaching(app))
    val zoneCoachRecovery = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.zoneCoachRecovery(app))
    val batteryAlertsEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.batteryAlerts(app))
    val predictiveBatteryAlertsEnabled = kotlinx.coroutines.flow.MutableStateFlow(NoopPrefs.predictiveBatteryAlerts(app))

    fun setZoneCoaching(on: Boolean) { NoopPrefs.setZoneCoaching(appContext, on); zoneCoaching.value = on }
    fun setZoneCoachRecovery(on: Boolean) { NoopPrefs.setZoneCoachRecovery(appContext, on); zoneCoachRecovery.value = on }
    fun setBatteryAlertsEnabled(on: Boolean) { NoopPrefs.setBatteryAlerts(appContext, on); batteryAlertsEnabled.value = on }
    fun setPredictiveBatteryAlertsEnabled(on: Boolean) {
        NoopPrefs.setPredictiveBatteryAlerts(appContext, on); predictiveBatteryAlertsEnabled.value = on
    }

    fun setBanisterEffort(on: Boolean) = NoopPrefs.setBanisterEffort(appContext, on)

    /** Buzzes the strap [loops] times, e.g. to try a notification pattern. */
    fun buzz(loops: Int) = ble.buzz(loops)

    // ---- end settings ----

    // ---- testcentre ----
    /** Diagnostics switches, kept in NoopPrefs where the strap, ring and sensor code read them. */
    var debugLogging: Boolean
        get() = NoopPrefs.debugLogging(appContext)
        set(v) = NoopPrefs.setDebugLogging(appContext, v)
    var detailedCapture: Boolean
        get() = NoopPrefs.detailedCapture(appContext)
        set(v) = NoopPrefs.setDetailedCapture(appContext, v)
    var ouraOnsetKeying: Boolean
        get() = NoopPrefs.ouraOnsetKeying(appContext)
        set(v) = NoopPrefs.setOuraOnsetKeying(appContext, v)
    var ouraNotifyMaskFull: Boolean
        get() = NoopPrefs.ouraNotifyMaskFull(appContext)
        set(v) = NoopPrefs.setOuraNotifyMaskFull(appContext, v)
    var polarDebugLogging: Boolean
        get() = NoopPrefs.polarDebugLogging(appContext)
        set(v) = NoopPrefs.setPolarDebugLogging(appContext, v)

    private val DOUBLE_TAP_KEY = "noop.doubleTapAction"

    /** What the strap's double tap does on this phone. */
    val doubleTapAction = kotlinx.coroutines.flow.MutableStateFlow(
        DoubleTapAction.entries.firstOrNull { it.name == NoopPrefs.of(app).getString(DOUBLE_TAP_KEY, null) } ?: DoubleTapAction.NONE,
    )

    fun setDoubleTapAction(action: DoubleTapAction) {
        NoopPrefs.of(appContext).edit().putString(DOUBLE_TAP_KEY, action.name).apply()
        doubleTapAction.value = action
    }

    /** Runs the chosen action now, as a double tap would. */
    fun testDoubleTapAction() = when (doubleTapAction.value) {
        DoubleTapAction.NONE -> Unit
        DoubleTapAction.BUZZ_TIME -> ble.buzzTimeNow(ClockPrefs.uses24Hour(appContext))
        DoubleTapAction.PAUSE_WORKOUT -> togglePause()
    }
    // ---- end testcentre ----

    // ---- coach ----

    // ---- end coach ----

    // ---- ingest ----
    /** Every paired device's, recorded and import source's workouts, newest first; [loadWorkouts] reloads it. */
    val workouts = kotlinx.coroutines.flow.MutableStateFlow<List<com.ixledor.data.WorkoutRow>>(emptyList())

    suspend fun loadWorkouts() {
        val ids = repo.dao.pairedDevices().map { it.id } + listOf(WorkoutEditing.STRAP_ID, com.ixledor.ingest.WhoopCsvImporter.SOURCE,
            com.ixledor.ingest.AppleHealthImporter.SOURCE, com.ixledor.ingest.HealthConnectImporter.SOURCE,
            com.ixledor.ingest.LiftingImporter.SOURCE, WhoopRepository.ACTIVITY_FILE_ID)
        // Detected workouts show only while auto-detection is on (Automations).
        val detected = NoopPrefs.autoDetectWorkouts(appContext)
        workouts.value = ids.distinct().flatMap { repo.dao.workouts(it, 0L, Long.MAX_VALUE, 1_000) }
            .filter { detected || WorkoutEditing.classify(it.source) != WorkoutSource.DETECTED }.sortedByDescending { it.startTs }
    }

    /** Registers an import source (or a device) in the device registry; a [connected] one becomes the active device. */
    suspend fun registerDevice(row: com.ixledor.data.PairedDeviceRow, connected: Boolean) {
        repo.dao.upsertPairedDevice(row)
        if (connected) com.ixledor.data.DeviceRegistry(repo.dao).setActive(row.id)
    }

    /** Removes everything the Apple Health import stored. */
    suspend fun clearAppleHealthImport() = with(repo.dao) {
        val id = com.ixledor.ingest.AppleHealthImporter.SOURCE
        deleteAppleDailyFor(id); deleteAppleStepHoursFor(id); deleteDailyMetricsFor(id)
        deleteHrFor(id); deleteSleepSessionsFor(id); deleteWorkoutsFor(id)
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
        repo.dao.activeDeviceId() ?: return
        hcWritebackStatus.value = HealthConnectSync.writeBackNow(context, AppViewModelWritebackNow(this).run())
    }
    // ---- end ingest ----

    // ---- guide ----
    // ---- end guide ----
}
