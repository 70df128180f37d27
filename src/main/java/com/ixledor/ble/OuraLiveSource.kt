/*
 * Drives an Oura ring over Android BLE. A scan fills the discovered list. Adopt or connect opens a
 * GATT link whose notifications are reassembled into frames and fed to an OuraDriver; the driver's
 * phase changes arm the auth watchdog, save the installed key and start a history drain. Decoded
 * events wait in a queue that a quiet-period timer, or the end of a drain, turns into StreamBatch
 * rows; those rows, sleep sessions, log lines, model names and registry rows go onto unbounded
 * channels that five suspend task entries consume away from the BLE thread. The GATT callback and
 * helper actions share state through the public mutable fields, and every timer runs on one
 * main-looper handler. The drain cursor and the time anchor are kept per device in
 * SharedPreferences, so a new link resumes where the last one got to, and events without a time
 * anchor are parked until the driver has one.
 */
package com.ixledor.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.ixledor.data.EventRow
import com.ixledor.data.HrRow
import com.ixledor.data.OuraSerialIdentity
import com.ixledor.data.OuraStreamMapping
import com.ixledor.data.PairedDeviceRow
import com.ixledor.data.RespSample
import com.ixledor.data.RrRow
import com.ixledor.data.SkinTempSample
import com.ixledor.data.Spo2Sample
import com.ixledor.data.StreamBatch
import com.ixledor.data.WhoopRepository
import com.ixledor.oura.GetEventsSummary
import com.ixledor.oura.OuraCommand
import com.ixledor.oura.OuraDriver
import com.ixledor.oura.OuraDriverPhase
import com.ixledor.oura.OuraEvent
import com.ixledor.oura.OuraFeatureStatus
import com.ixledor.oura.OuraFraming
import com.ixledor.oura.OuraHypnogramAssembler
import com.ixledor.oura.OuraHypnogramBurst
import com.ixledor.oura.OuraOuterFrame
import com.ixledor.oura.OuraRingGen
import com.ixledor.oura.OuraSleepSession
import com.ixledor.oura.OuraSleepSessionMapping
import com.ixledor.oura.OuraSpO2Channel
import com.ixledor.oura.OuraTransition
import com.ixledor.oura.OuraWearState
import com.ixledor.oura.OuraWearTracker
import com.ixledor.testcentre.TestCentre
import com.ixledor.testcentre.TestDomain
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Label for an Oura ring: the live advertised name, or [fallback] when the advertised name is
 * blank.
 */
internal fun ouraAdvertisedLabel(advertisedName: String, fallback: String): String =
    advertisedName.ifBlank { fallback }

/**
 * An Oura ring over BLE: scans for rings, adopts one (installs a fresh per-install key, kept in
 * [OuraInstallKeyStore]) or reconnects to an adopted one, authenticates with its key through the
 * [OuraDriver], streams live heart rate and drains the ring's history into the repository.
 * The GATT half lives in [OuraGattCallback]; samples, sleep sessions, log lines and registry
 * writes leave through the five task entries that [OuraSourceLaunches] starts.
 */
@SuppressLint("MissingPermission")
class OuraLiveSource(val ctx: Context, private val repo: WhoopRepository) {

    /**
     * detectedGen is what OuraRingGen.recognise made of the advertised name and may be null; adopt
     * takes the generation as its own argument, so the caller decides which one to use.
     */
    data class DiscoveredRing(val address: String, val name: String, val rssi: Int, val detectedGen: OuraRingGen?)

    /**
     * AUTH_FAILED is set together with intentionalDisconnect, so a ring that refused the key is
     * not reconnected in a loop.
     */
    enum class LinkPhase { DISCONNECTED, CONNECTING, AUTHENTICATING, STREAMING, AUTH_FAILED }

    /**
     * Moves from Idle to InstallingKey in adopt, then to Adopted once authentication completes
     * with the pending key, or to Failed when announceNeedsPairing runs while a key is still being
     * installed.
     */
    sealed class AdoptPhase {
        object Idle : AdoptPhase()
        object InstallingKey : AdoptPhase()
        object Adopted : AdoptPhase()
        object Failed : AdoptPhase()
    }

    /** Events queued for storage under one epoch second. */
    class Batch(val ts: Int, val events: List<OuraEvent>)

    /** Research capture of Tier-B records (Steps test domain): one log line per record. */
    class CaptureDump(private val name: String, private val sink: (String) -> Unit) {
        /**
         * Produces one line of the form "Oura: <name> a,b,c" and hands it to the sink;
         * joinToString prints a null field as "null".
         */
        fun record(vararg fields: Any?) = sink("Oura: $name ${fields.joinToString(",")}")
    }

    /** Joins notification fragments into whole outer frames. */
    class Reassembler {
        /**
         * Holds unsigned byte values, 0 to 255, that do not yet form a whole outer frame.
         */
        private var buf = IntArray(0)
        fun feed(bytes: ByteArray): List<OuraOuterFrame> {
            // Masking with 0xff turns a signed byte such as -1 into 255, so the parser sees
            // unsigned values.
            buf += bytes.map { it.toInt() and 0xff }
            val frames = OuraFraming.parseOuterFrames(buf)
            // Each parsed frame uses a 2-byte header plus its body, so the consumed prefix is
            // their sum; for example, bodies of 3 and 5 bytes drop 10 bytes and keep any partial
            // tail for the next feed. The trim is correct only while the parsed frames lie
            // contiguously from the start of the buffer.
            buf = buf.copyOfRange(frames.sumOf { 2 + it.body.size }, buf.size)
            return frames
        }
        /**
         * Drops any partial frame, so a leftover fragment is not glued onto the next bytes that
         * arrive.
         */
        fun reset() { buf = IntArray(0) }
    }

    /**
     * Every Runnable here, and every guardedCallback, runs on the main looper, so the fields they
     * touch change on one thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Looked up again on each access rather than cached.
     */
    private val adapter get() = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * Internal so the GATT callback and the action classes in this module can set the phase
     * directly.
     */
    internal val _linkPhase = MutableStateFlow(LinkPhase.DISCONNECTED)
    val linkPhase: StateFlow<LinkPhase> = _linkPhase
    internal val _adoptPhase = MutableStateFlow<AdoptPhase>(AdoptPhase.Idle)
    val adoptPhase: StateFlow<AdoptPhase> = _adoptPhase
    internal val _batteryPct = MutableStateFlow<Int?>(null)
    val batteryPct: StateFlow<Int?> = _batteryPct
    private val _wearState = MutableStateFlow(OuraWearState.UNKNOWN)
    val wearState: StateFlow<OuraWearState> = _wearState
    private val _discovered = MutableStateFlow<List<DiscoveredRing>>(emptyList())
    val discovered: StateFlow<List<DiscoveredRing>> = _discovered
    /** Why the ring needs re-pairing, shown to the user; null while all is well. */
    private val _pairingProblem = MutableStateFlow<String?>(null)
    val pairingProblem: StateFlow<String?> = _pairingProblem
    /** When the last history drain finished (epoch seconds). */
    private val _lastDrainAt = MutableStateFlow<Long?>(null)
    val lastDrainAt: StateFlow<Long?> = _lastDrainAt

    /** Live sinks, set by whoever shows or forwards the ring's data. */
    var onHeartRateSample: ((Int) -> Unit)? = null
    var onIbiSample: ((Int) -> Unit)? = null
    var onBattery: (Int) -> Unit = {}

    /**
     * Set by connectTo; openGatt does nothing while it is null.
     */
    var deviceId: String? = null
        private set
    /**
     * Stays GEN3 until adopt or connect sets it; after authentication it is sent as the ring's
     * model.
     */
    var ringGen: OuraRingGen = OuraRingGen.GEN3
    var driver: OuraDriver? = null
    var gatt: BluetoothGatt? = null
    var writeChar: BluetoothGattCharacteristic? = null
    var notifyChar: BluetoothGattCharacteristic? = null
    var lastDevice: BluetoothDevice? = null
    /**
     * Set by stop and by an authentication failure, cleared by connectTo; scheduleReconnect does
     * nothing while it is true.
     */
    var intentionalDisconnect = false
    /**
     * Non-null only during an adoption. openGatt copies it into each new driver, and it is saved
     * and cleared once authentication completes; connect clears it so the stored key is used.
     */
    var pendingInstallKey: IntArray? = null
    var retried133 = false
    /**
     * Drives the reconnect backoff in scheduleReconnect.
     */
    var failedReconnectAttempts = 0
    /**
     * toggleAuthCccd sets this to 2, and its delayed re-enable runs only if the value has come
     * down to 1 by then.
     */
    var authToggleCccdPending = 0
    var silentSessionsInARow = 0
    var reachedStreaming = false
    /**
     * True between a history page that reports more data and the chained request for the next
     * page.
     */
    var pendingContinuation = false
    var pendingSyncTime: Long? = null
    /**
     * Compared against REENGAGE_MS by reengageRunnable to notice that live pulses have stopped.
     */
    var lastLivePulseAt = 0L

    val reassembler = Reassembler()
    val hypnogramAssembler = OuraHypnogramAssembler()
    val wearTracker = OuraWearTracker()
    /**
     * Each event is paired with its raw ring timestamp until the driver can convert that timestamp
     * to Unix seconds.
     */
    val pendingAnchorEvents = mutableListOf<Pair<OuraEvent, Long>>()
    private val pendingHypnogramBursts = mutableListOf<OuraHypnogramBurst>()
    /**
     * Batches wait here until the quiet timer or an explicit flush turns them into stream rows.
     */
    private val queue = mutableListOf<Batch>()

    var loggedFirstHr = false
    var loggedFirstTemp = false
    var loggedAnchor = false
    /**
     * These sets make each distinct value be logged once; add returns false for a value already
     * seen.
     */
    val loggedFirstSpo2 = mutableSetOf<OuraSpO2Channel>()
    val loggedTierBKinds = mutableSetOf<String>()
    val loggedFeatureStatuses = mutableSetOf<OuraFeatureStatus>()
    val loggedProductInfo = mutableSetOf<String>()
    var greenIbiAmpCount = 0
    val greenIbiAmpLengths = mutableListOf<Int>()
    val recentSleepWindows049 = mutableListOf<Triple<Long, Int, Int>>()

    /**
     * Evaluated on every access, so the dumps below are null whenever the Steps test domain is
     * inactive, and each access builds a new CaptureDump.
     */
    private val capturing get() = TestCentre.from(ctx).active(TestDomain.STEPS)
    val activityDump get() = if (capturing) CaptureDump("activity", ::log) else null
    val realStepsDump get() = if (capturing) CaptureDump("steps", ::log) else null
    val motionDump get() = if (capturing) CaptureDump("motion", ::log) else null

    // What the task entries carry off the BLE thread.
    private val batches = Channel<Pair<String, StreamBatch>>(Channel.UNLIMITED)
    /** Sent after a drain's last batch: the recent days are analysed once it is reached. */
    private val DRAINED = StreamBatch()
    /**
     * Unlimited capacity means trySend from the BLE side neither suspends nor drops while the
     * channel is open.
     */
    private val sleeps = Channel<Pair<String, OuraSleepSession>>(Channel.UNLIMITED)
    private val models = Channel<Pair<String, String>>(Channel.UNLIMITED)
    private val logs = Channel<String>(Channel.UNLIMITED)
    private val adoptions = Channel<PairedDeviceRow>(Channel.UNLIMITED)

    private var scanCallback: ScanCallback? = null
    /**
     * The latest history page summary; chainedDrainRunnable builds the next page request from it.
     */
    private var lastSummary: GetEventsSummary? = null

    val batchQuietRunnable = Runnable { flush() }
    /**
     * Clears pendingContinuation first, then asks the driver for the page after lastSummary and
     * writes the commands; it does nothing if there is no driver.
     */
    val chainedDrainRunnable = Runnable {
        pendingContinuation = false
        val d = driver ?: return@Runnable
        lastSummary?.let { write(d.advance(d.historyAdvance(it))) }
    }
    /**
     * Kept as its own Runnable object because removeCallbacks matches by identity, which lets stop
     * cancel each pending reopen separately.
     */
    val retry133Runnable = Runnable { lastDevice?.let { openGatt(it) } }
    private val reconnectRunnable = Runnable { lastDevice?.let { openGatt(it) } }
    private val authWatchdog = Runnable { toggleAuthCccd() }
    /**
     * Fires when no page arrives within HISTORY_TIMEOUT_MS; it keeps the progress so far and
     * stores what is queued rather than discarding it.
     */
    private val historyTimeout = Runnable {
        log("Oura: history drain stalled - keeping what arrived")
        commitInterruptedDrainCursor()
        flush()
    }
    /**
     * Runs every REENGAGE_MS while streaming. For example, with the last pulse at 0 and a run at
     * 61 s, 61000 > 60000, so a pulse timeout is noted. It then asks for the battery level and
     * reschedules itself, and it stops once reachedStreaming is false.
     */
    private val reengageRunnable = Runnable {
        if (reachedStreaming && System.currentTimeMillis() - lastLivePulseAt > REENGAGE_MS) {
            wearTracker.noteLivePulseTimeout()
            publishWearState()
        }
        if (reachedStreaming) { driver?.let { write(listOf(it.battery())) }; scheduleReengage() }
    }

    /**
     * Ouraaskentry4 forwards these lines to the strap log; the result of trySend is ignored, so a
     * line is lost if the channel is closed.
     */
    fun log(line: String) { logs.trySend(line) }

    /** Runs a BLE or sink callback on the main thread; a throw is logged, never let out. */
    fun guardedCallback(name: String, block: () -> Unit) {
        val run = Runnable {
            try { block() } catch (t: Throwable) { log("Oura: $name callback failed: ${t.message}") }
        }
        // Runs inline when already on the main looper, so the nested per-frame calls in
        // handleNotification run at once, each in its own try.
        if (Looper.myLooper() == handler.looper) run.run() else handler.post(run)
    }

    // ---- scan, adopt, connect ----

    fun scan() {
        // Stopping first keeps a single registered callback, and the list is cleared for the new
        // scan.
        stopScan()
        _discovered.value = emptyList()
        val cb = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // Prefers the name in the scan record, then the device's cached name, then "",
                // which the label turns into "Oura ring".
                val adv = result.scanRecord?.deviceName ?: result.device.name ?: ""
                val ring = DiscoveredRing(result.device.address, ouraAdvertisedLabel(adv, "Oura ring"), result.rssi, OuraRingGen.recognise(adv))
                // Replaces any earlier entry for the same address, so each ring appears once with
                // its latest RSSI, at the end of the list.
                _discovered.update { list -> list.filter { it.address != ring.address } + ring }
            }
        }
        // The scanner is null while Bluetooth is off; no callback is stored in that case.
        val scanner = adapter.bluetoothLeScanner ?: run { log("Oura: Bluetooth is off - not scanning"); return }
        scanCallback = cb
        // Only devices that advertise the ring's service UUID are reported.
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(SERVICE_UUID)).build()
        scanner.startScan(listOf(filter), ScanSettings.Builder().build(), cb)
        log("Oura: scanning")
    }

    fun stopScan() {
        scanCallback?.let { adapter.bluetoothLeScanner?.stopScan(it) }
        scanCallback = null
    }

    /** Adopts [ring]: a fresh key is installed on it, then used to authenticate; the ring is registered as [name]. */
    fun adopt(ring: DiscoveredRing, gen: OuraRingGen, name: String) {
        stopScan()
        val id = idFor(ring.address)
        ringGen = gen
        // A fresh key for each adoption; it is saved only once the ring authenticates with it.
        pendingInstallKey = OuraInstallKeyStore.generate()
        _adoptPhase.value = AdoptPhase.InstallingKey
        val now = System.currentTimeMillis() / 1000L
        // Sent before connecting. ouraTaskEntry5 inserts the row only if none exists for this id
        // and then makes it active; both timestamps are the same epoch second.
        adoptions.trySend(PairedDeviceRow(id, "Oura", gen.name, name, ring.address, "ble", "hr,rr,spo2,temp,sleep,battery", "paired", now, now))
        connectTo(ring.address, id)
    }

    /** Connects to an adopted ring at [address] with its stored key (and keeps reconnecting until [stop]). */
    fun connect(address: String, gen: OuraRingGen) {
        ringGen = gen
        // Without a pending key, the driver authenticates with the key stored for this ring.
        pendingInstallKey = null
        connectTo(address, idFor(address))
    }

    fun stop() {
        // Set before disconnecting so the reconnect path returns early; the pending reopen
        // runnables are also removed.
        intentionalDisconnect = true
        handler.removeCallbacks(reconnectRunnable)
        handler.removeCallbacks(retry133Runnable)
        gatt?.disconnect()
    }

    private fun connectTo(address: String, id: String) {
        deviceId = id
        intentionalDisconnect = false
        // A new attempt hides any earlier pairing problem until the driver reports one again.
        _pairingProblem.value = null
        openGatt(adapter.getRemoteDevice(address))
    }

    private fun openGatt(device: BluetoothDevice) {
        val id = deviceId ?: return
        lastDevice = device
        // Each link gets a fresh driver, so protocol state restarts. It carries the pending key
        // and the last saved anchor so events can be dated before a new time sync.
        val d = OuraDriver(OuraKeyLoader(ctx, id))
        d.pendingInstallKey = pendingInstallKey
        OuraSyncAnchorStore.read(ctx, id)?.let { (ticks, secs) -> d.setAnchor(ticks, secs) }
        driver = d
        _linkPhase.value = LinkPhase.CONNECTING
        log("Oura: connecting to ${device.address}")
        // autoConnect is false, so this is a direct connection attempt; retries come from
        // scheduleReconnect.
        gatt = device.connectGatt(ctx, false, OuraGattCallback(this), BluetoothDevice.TRANSPORT_LE)
    }

    fun scheduleReconnect() {
        if (intentionalDisconnect || lastDevice == null) return
        // The shift is capped at 4: attempts 0 to 4 give 2, 4, 8, 16 and 32 s, and the 30 s
        // maximum cuts the last to 30 s. Later attempts stay at 30 s even as the counter keeps
        // growing.
        val delay = minOf(RECONNECT_MAX_MS, RECONNECT_BASE_MS shl minOf(failedReconnectAttempts, 4))
        failedReconnectAttempts++
        log("Oura: reconnecting in ${delay / 1000}s")
        handler.postDelayed(reconnectRunnable, delay)
    }

    fun setUpNotifications(g: BluetoothGatt) = SetUpNotificationsAction(g, this)()

    /** The notify subscription written to the ring: notifications, or with the full mask on, indications too. */
    fun notifyCccdValue(): ByteArray =
        if (OuraSourceNotifyMask(ctx)()) byteArrayOf(3, 0) else android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE

    fun announceNeedsPairing(message: String) {
        _pairingProblem.value = message
        // Only an adoption still installing its key is marked Failed; an Adopted phase is left as
        // it is.
        if (_adoptPhase.value is AdoptPhase.InstallingKey) _adoptPhase.value = AdoptPhase.Failed
    }

    // ---- protocol ----

    /** Feeds [t] to the driver, writes what it asks for, and follows its phase. */
    fun advance(t: OuraTransition) {
        val d = driver ?: return
        val cmds = d.advance(t)
        write(cmds)
        // A nonce request arms the watchdog, so silence from the ring leads to toggleAuthCccd.
        if (cmds.any { it.name == "get_nonce" }) armAuthWatchdog()
        when (val p = d.phase) {
            // Only reports the problem; the link is not closed here.
            OuraDriverPhase.NeedsKeyInstall -> {
                log("Oura: no key stored for this ring - adopt it again")
                announceNeedsPairing("This Oura ring has no NOOP key yet. Adopt it again from Devices.")
            }
            is OuraDriverPhase.AuthFailed -> {
                log("Oura: authentication failed (${p.status.name})")
                _linkPhase.value = LinkPhase.AUTH_FAILED
                // Stops reconnecting with a key the ring has refused.
                intentionalDisconnect = true
                announceNeedsPairing("This Oura ring refused NOOP's key. Adopt it again from Devices to install a new one.")
                gatt?.disconnect()
            }
            // Only the AuthCompleted transition saves the key, so later transitions in this phase
            // do not save it again; the key is stored only after the ring has accepted it.
            OuraDriverPhase.EnablingLiveHR -> if (t is OuraTransition.AuthCompleted) {
                log("Oura: authenticated")
                val key = pendingInstallKey
                val id = deviceId
                if (key != null && id != null) {
                    OuraInstallKeyStore.save(ctx, id, key)
                    pendingInstallKey = null
                    models.trySend(id to ringGen.name)
                    _adoptPhase.value = AdoptPhase.Adopted
                }
            }
            // The guard starts the re-engage loop and the history drain only the first time
            // Streaming is seen while reachedStreaming is false.
            OuraDriverPhase.Streaming -> if (!reachedStreaming) {
                reachedStreaming = true
                _linkPhase.value = LinkPhase.STREAMING
                log("Oura: streaming live heart rate - draining history")
                scheduleReengage()
                startHistoryFetch()
            }
            else -> Unit
        }
    }

    private fun write(cmds: List<OuraCommand>) {
        if (cmds.isEmpty()) return
        val g = gatt ?: return
        val ch = writeChar ?: return
        // All commands go out in one write; each int is truncated to its low 8 bits by toByte.
        val bytes = cmds.flatMap { it.bytes.toList() }.map { it.toByte() }.toByteArray()
        log("Oura: -> ${cmds.joinToString(" + ")}")
        // From API 33 the value is passed to writeCharacteristic; older versions set it on the
        // characteristic first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            g.writeCharacteristic(ch, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
        } else {
            @Suppress("DEPRECATION")
            run { ch.value = bytes; g.writeCharacteristic(ch) }
        }
    }

    private fun armAuthWatchdog() {
        // Removing first leaves one pending watchdog and restarts its 8 s count.
        handler.removeCallbacks(authWatchdog)
        handler.postDelayed(authWatchdog, AUTH_WATCHDOG_MS)
    }

    fun clearAuthWatchdog() = handler.removeCallbacks(authWatchdog)

    /** No nonce came: turn the notify subscription off and on again, then ask once more. */
    private fun toggleAuthCccd() {
        val g = gatt ?: return
        val notify = notifyChar ?: return
        val cccd = notify.getDescriptor(CCCD) ?: return
        silentSessionsInARow++
        log("Oura: no nonce from the ring - toggling notifications (silent sessions: $silentSessionsInARow)")
        // The disable is written at once, and the re-enable follows 2.5 s later only if the
        // counter has reached 1 by then.
        authToggleCccdPending = 2
        WriteCccdAction(g, notify, false, cccd, this)()
        handler.postDelayed({ if (authToggleCccdPending == 1) WriteCccdAction(g, notify, true, cccd, this)() }, 2_500L)
    }

    fun resendAuthNonce() {
        // The watchdog is armed again, so a second silence toggles notifications once more.
        driver?.let { write(listOf(it.getNonce())) }
        armAuthWatchdog()
    }

    fun handleNotification(value: ByteArray) = guardedCallback("notify") {
        // Each frame has its own guard, so a throw while handling one frame does not drop the
        // later frames in the same notification.
        for (frame in reassembler.feed(value)) guardedCallback("frame 0x%02x".format(frame.op)) {
            val d = driver ?: return@guardedCallback
            when (frame.op) {
                OuraFraming.secureSessionOp ->
                    OuraFraming.parseSecureFrame(frame)?.let { SecureRouteAction(d, it, this)() }
                OuraFraming.getEventsResponseOp ->
                    OuraFraming.parseGetEventsResponse(frame.body)?.let { onHistoryPage(d, it) }
                else -> {
                    val before = d.anchor
                    emit(d.ingest(frame))
                    val anchor = d.anchor
                    // When ingesting sets or moves the anchor, it is persisted and the parked
                    // events and sleep bursts are retried.
                    if (anchor != null && anchor != before) {
                        deviceId?.let { OuraSyncAnchorStore.save(ctx, it, anchor.first, anchor.second) }
                        drainPendingAnchorEvents()
                        drainPendingHypnogramBursts()
                    }
                }
            }
        }
    }

    fun emit(events: List<OuraEvent>) = OuraLiveSourceEmit(events, this)()

    fun logFeatureStatus(value: OuraFeatureStatus) {
        if (loggedFeatureStatuses.add(value)) log("Oura: feature ${value.feature} mode=${value.mode} status=${value.status} state=${value.state}")
    }

    fun handleBattery(pct: Int) = BatteryUpdate(pct, this)()

    fun publishWearState() { _wearState.value = wearTracker.current }

    fun resetWear() { wearTracker.reset(); publishWearState() }

    /**
     * Removing first keeps one pending re-engage.
     */
    private fun scheduleReengage() {
        handler.removeCallbacks(reengageRunnable)
        handler.postDelayed(reengageRunnable, REENGAGE_MS)
    }

    fun cancelReengage() = handler.removeCallbacks(reengageRunnable)

    // ---- history ----

    private fun startHistoryFetch() {
        val d = driver ?: return
        // Resumes from the saved cursor; 0 when there is no device id or nothing has been saved.
        val cursor = deviceId?.let { savedCursor(it) } ?: 0L
        // The timeout is armed before the request, so a ring that never answers still ends the
        // drain.
        handler.postDelayed(historyTimeout, HISTORY_TIMEOUT_MS)
        write(d.advance(OuraTransition.StartHistoryFetch(cursor)))
    }

    private fun onHistoryPage(d: OuraDriver, summary: GetEventsSummary) {
        handler.removeCallbacks(historyTimeout)
        lastSummary = summary
        if (summary.moreData) {
            // Each page with more data re-arms the timeout and requests the next page after
            // CHAIN_DELAY_MS.
            handler.postDelayed(historyTimeout, HISTORY_TIMEOUT_MS)
            pendingContinuation = true
            handler.postDelayed(chainedDrainRunnable, CHAIN_DELAY_MS)
            return
        }
        d.advance(d.historyAdvance(summary))
        commitInterruptedDrainCursor()
        hypnogramAssembler.flush()?.let { persistHypnogramBurst(it) }
        flush()
        // Sent after flush has queued its batches; the channel keeps order, so ouraTaskEntry1 sees
        // the marker after the drained rows.
        deviceId?.let { batches.trySend(it to DRAINED) }
        _lastDrainAt.value = System.currentTimeMillis() / 1000L
        log("Oura: history drained")
    }

    fun cancelHistoryFetch() {
        // Also clears pendingContinuation, so no chained request is pending afterwards.
        handler.removeCallbacks(historyTimeout)
        handler.removeCallbacks(chainedDrainRunnable)
        pendingContinuation = false
    }

    /** Keeps how far the drain got, so the next link starts there. */
    fun commitInterruptedDrainCursor() {
        val id = deviceId ?: return
        val c = driver?.historyCursor ?: return
        // The cursor only moves forward, so a shorter or interrupted drain never rewinds the saved
        // position; apply writes asynchronously.
        if (c > savedCursor(id)) cursorPrefs().edit().putLong(id, c).apply()
    }

    private fun cursorPrefs() = ctx.getSharedPreferences("noop_oura_history_cursor", Context.MODE_PRIVATE)
    private fun savedCursor(id: String) = cursorPrefs().getLong(id, 0L)

    // ---- storage ----

    fun enqueue(events: List<OuraEvent>, ts: Int) {
        queue += Batch(ts, events)
        handler.removeCallbacks(batchQuietRunnable)
        // Each enqueue restarts the 2 s timer, so events arriving less than 2 s apart keep
        // collecting until a gap, a drain end or a timeout flushes them.
        handler.postDelayed(batchQuietRunnable, BATCH_QUIET_MS)
    }

    fun enqueueAnchoredOrPark(e: OuraEvent, ringTimestamp: Long, d: OuraDriver) {
        val ts = d.unixSeconds(ringTimestamp)
        // Events that cannot be dated yet are parked with their raw timestamp for
        // drainPendingAnchorEvents.
        if (ts != null) enqueue(listOf(e), ts.toInt()) else pendingAnchorEvents += e to ringTimestamp
    }

    fun drainPendingAnchorEvents() {
        val d = driver ?: return
        val ready = pendingAnchorEvents.filter { d.unixSeconds(it.second) != null }
        pendingAnchorEvents.removeAll(ready)
        // The filter above guarantees a non-null conversion here, because the driver is unchanged
        // in between.
        for ((e, rt) in ready) enqueue(listOf(e), d.unixSeconds(rt)!!.toInt())
    }

    /** Stores a night once its epochs can be dated; until then it waits for a time anchor. */
    fun persistHypnogramBurst(burst: OuraHypnogramBurst) {
        val d = driver
        val id = deviceId
        // Without a driver, device id or anchor, the burst is parked for
        // drainPendingHypnogramBursts.
        if (d == null || id == null || d.anchor == null) { pendingHypnogramBursts += burst; return }
        val codes = burst.codes.map { d.unixSeconds(it.ts)!! to it.phase.stage }
        // Each code becomes (Unix seconds, stage); when the mapping yields no session, nothing is
        // sent.
        OuraSleepSessionMapping.session(codes, OuraHypnogramBurst.SECONDS_PER_CODE)?.let { sleeps.trySend(id to it) }
    }

    fun drainPendingHypnogramBursts() {
        if (driver?.anchor == null) return
        // Copying and clearing first means a burst that parks again is re-added rather than
        // changed during iteration.
        val parked = pendingHypnogramBursts.toList()
        pendingHypnogramBursts.clear()
        parked.forEach { persistHypnogramBurst(it) }
    }

    fun dropUnanchoredHypnogramBursts() {
        if (pendingHypnogramBursts.isNotEmpty()) log("Oura: dropping ${pendingHypnogramBursts.size} sleep burst(s) with no time anchor")
        pendingHypnogramBursts.clear()
    }

    /** Hands every queued batch to storage. */
    fun flush() {
        handler.removeCallbacks(batchQuietRunnable)
        // Without a device id the queue is left intact for a later flush.
        val id = deviceId ?: return
        val taken = queue.toList()
        queue.clear()
        for (batch in taken) {
            // Each queued batch becomes its own StreamBatch, and event payloads are re-serialised
            // through JSONObject.
            val s = OuraStreamMapping.streams(batch.events, OuraLiveSourceFlushStreams(batch))
            val sb = StreamBatch(
                hr = s.hr.map { HrRow(it.ts.toLong(), it.bpm) },
                rr = s.rr.map { RrRow(it.ts.toLong(), it.rrMs, it.srcChannel) },
                events = s.events.map { EventRow(id, it.ts.toLong(), it.kind, JSONObject(it.payload).toString()) },
                spo2 = s.spo2.map { Spo2Sample(id, it.ts.toLong(), it.red, it.ir) },
                skinTemp = s.skinTemp.map { SkinTempSample(id, it.ts.toLong(), it.raw) },
                resp = s.resp.map { RespSample(id, it.ts.toLong(), it.raw) },
            )
            batches.trySend(id to sb)
        }
    }

    // ---- task entries (see OuraSourceLaunches) ----

    /** Stores sample batches; once a drain's batches are in, the recent days are analysed. */
    suspend fun ouraTaskEntry1(coordinator: SourceCoordinator) {
        for ((id, batch) in batches) {
            // Only the DRAINED marker triggers analysis of recent days; failures in the analysis
            // are swallowed by runCatching.
            if (batch !== DRAINED) OuraBatchInsert(repo, batch, id).insert()
            else runCatching { com.ixledor.analytics.IntelligenceEngine.analyzeRecent(ctx, repo, id, "oura", ::log) }
        }
    }

    /** Stores finished nights. */
    suspend fun ouraTaskEntry2(coordinator: SourceCoordinator) {
        for ((id, session) in sleeps) OuraSourceSleepSave(id, session, ctx, coordinator, repo)()
    }

    /** Records the generation of an authenticated ring on its registry row. */
    suspend fun ouraTaskEntry3(coordinator: SourceCoordinator) {
        for ((id, model) in models) OuraSourceSetModel(coordinator, id, model)()
    }

    /** Writes log lines to the shared strap log. */
    suspend fun ouraTaskEntry4(coordinator: SourceCoordinator) {
        for (line in logs) coordinator.straplog(line)
    }

    /** Registers an adopted ring and makes it the active device. */
    suspend fun ouraTaskEntry5(coordinator: SourceCoordinator) {
        // runCatching per row means one failing registry write does not end the loop.
        for (row in adoptions) runCatching {
            // An existing row keeps its stored fields, while setActive runs in either case.
            if (coordinator.registry.dao.pairedDevice(row.id) == null) coordinator.registry.dao.upsertPairedDevice(row)
            coordinator.registry.setActive(row.id)
        }
    }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("7a1e0001-3c2d-4b8e-9f10-2b6c5d4e0a11")
        val WRITE_UUID: UUID = UUID.fromString("7a1e0002-3c2d-4b8e-9f10-2b6c5d4e0a11")
        val NOTIFY_UUID: UUID = UUID.fromString("7a1e0003-3c2d-4b8e-9f10-2b6c5d4e0a11")
        /**
         * The standard Client Characteristic Configuration descriptor, used to turn notifications
         * on and off.
         */
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val AUTH_WATCHDOG_MS = 8_000L
        private const val BATCH_QUIET_MS = 2_000L
        private const val CHAIN_DELAY_MS = 50L
        private const val HISTORY_TIMEOUT_MS = 30_000L
        private const val REENGAGE_MS = 60_000L
        /**
         * Bounds of the reconnect backoff in scheduleReconnect.
         */
        private const val RECONNECT_BASE_MS = 2_000L
        private const val RECONNECT_MAX_MS = 30_000L

        /** Device id of the ring at [address]. */
        fun idFor(address: String) = OuraSerialIdentity.ID_PREFIX + "-" + address.replace(":", "").lowercase()
    }
}
