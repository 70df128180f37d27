package com.ixledor.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.ixledor.data.BatterySample
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.EventRow
import com.ixledor.data.HistoryHeal
import com.ixledor.data.HrRow
import com.ixledor.data.PairedDeviceRow
import com.ixledor.data.RrRow
import com.ixledor.data.StreamBatch
import com.ixledor.data.WhoopRepository
import com.ixledor.protocol.ChunkClockDiag
import com.ixledor.protocol.CommandNumber
import com.ixledor.protocol.DataRange
import com.ixledor.protocol.DeviceFamily
import com.ixledor.protocol.EcgRawDataGateReport
import com.ixledor.protocol.FrameParser
import com.ixledor.protocol.Framing
import com.ixledor.protocol.OffloadChargeGate
import com.ixledor.protocol.ParsedFrame
import com.ixledor.protocol.Whoop5Ecg
import com.ixledor.protocol.Reassembler
import com.ixledor.protocol.extractStreams
import com.ixledor.protocol.intOrNull
import com.ixledor.protocol.longOrNull
import com.ixledor.protocol.stringOrNull
import com.ixledor.testcentre.TestDomain
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * The WHOOP strap link: scans for straps, connects, says hello, bonds, turns on live heart rate,
 * pulls the history chunk by chunk into [WhoopRepository] under the device's registry id (strap
 * times moved onto the phone's clock by the live frames), then sets the strap clock, and publishes
 * the live side in [state]. Buzz, alarm, sync-now and abort are commands
 * on the same link. A link that bonds and then times out again and again is stopped as
 * [PostBondTimeoutLoopDetector] intends, with a re-pair prompt instead of another reconnect.
 */
@SuppressLint("MissingPermission")
class WhoopBleClient(
    val context: Context,
    private val repo: WhoopRepository,
    private val registry: DeviceRegistry,
) {
    /** A strap seen by a scan. */
    data class DiscoveredWhoop(val address: String, val name: String?, val rssi: Int, val model: WhoopModel)

    /** One frame waiting for its turn on the command characteristic. */
    class PendingWrite(val frame: ByteArray)

    internal val _state = MutableStateFlow(LiveState())
    val state: StateFlow<LiveState> = _state

    private val _discovered = MutableStateFlow<List<DiscoveredWhoop>>(emptyList())
    val discovered: StateFlow<List<DiscoveredWhoop>> = _discovered

    private val _log = MutableStateFlow<List<String>>(emptyList())
    /** The redacted link log, newest last. */
    val logLines: StateFlow<List<String>> = _log

    internal val postBondLoop = PostBondTimeoutLoopDetector()
    private val bondWatchdog = BondWatchdogBackoff()
    private var bondPending = false
    private var staleBondCleared = false
    private var helloAfterRefusal = false

    /** The registry id the link's samples are stored under. */
    var deviceId: String? = null
        private set

    /** Held while a batch is stored, so the id it is stored under never changes in the middle of one. */
    val storeLock = kotlinx.coroutines.sync.Mutex()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val main = Handler(Looper.getMainLooper())
    private val adapter get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    private var scanCallback: ScanCallback? = null
    private var target: DiscoveredWhoop? = null
    private var gatt: BluetoothGatt? = null
    private var ops: GattOps? = null
    private var commandChar: BluetoothGattCharacteristic? = null
    private var family = DeviceFamily.WHOOP4
    private var reassembler = Reassembler(family)
    private val writes = ArrayDeque<PendingWrite>()
    private var writing = false
    private var seq = 0
    private var bondedAtMs: Long? = null
    private var userDisconnect = false
    private val chunk = mutableListOf<ParsedFrame>()
    /** The strap's clock against the phone's, from the newest live frame; null until one came. */
    @Volatile private var clockRef: ClockRef? = null
    private val offloadGate = OffloadChargeGate()
    private val batteryTrend = StandardBatteryTrend()
    private val cursors = PrefsTrimCursorStore(context)
    private var lastFrame = ByteArray(0)

    /** False while another kind of source (a ring, a standard strap) is the active device. */
    @Volatile var activeDeviceIsWhoop: Boolean = true

    fun setActiveDeviceId(id: String) { deviceId = id }

    /** The strap being linked: its model once the bond is up, and its address. */
    val establishedModel: WhoopModel? get() = target?.model?.takeIf { _state.value.bonded }
    val lastDeviceAddress: String? get() = target?.address

    fun log(message: String, domain: TestDomain? = null) {
        val line = taggedStrapLogLine(redactStrapLogPii(message), domain)
        _log.update { (it + line).takeLast(LOG_LINES) }
        if (com.ixledor.ui.NoopPrefs.debugLogging(context)) android.util.Log.d("NoopStrap", line)
    }

    /** The log as one text, for sharing and test-centre reports. */
    fun exportLogText(): String = _log.value.joinToString("\n")

    private val imuCapture = GroundTruthImuCapture(context)
    val groundTruthImu: StateFlow<GroundTruthImuStatus> get() = imuCapture.status
    fun startGroundTruthImuCapture(sessionId: String) = imuCapture.start(sessionId)
    fun stopGroundTruthImuCapture() = imuCapture.stop()
    fun finishGroundTruthImuCapture(sessionId: String) = imuCapture.finish(sessionId)

    /** Log lines of the parts that ride on the link (alarm, workouts, GPS). */
    fun externalLog(line: String, domain: TestDomain? = null) = log(line, domain)

    fun logIdentity(line: String) = log(line, TestDomain.CONNECTION)

    /** Scans for straps of [model]; found straps collect in [discovered]. */
    fun startScan(model: WhoopModel) {
        stopScan()
        _discovered.value = emptyList()
        val cb = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val found = DiscoveredWhoop(result.device.address, result.scanRecord?.deviceName ?: result.device.name, result.rssi, model)
                _discovered.update { list -> list.filter { it.address != found.address } + found }
            }
        }
        scanCallback = cb
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(serviceUuid(model))).build()
        val scanner = adapter.bluetoothLeScanner ?: run { scanCallback = null; log("Bluetooth is off; cannot scan"); return }
        scanner.startScan(listOf(filter), ScanSettings.Builder().build(), cb)
        _state.update { it.copy(scanning = true) }
        log("Scanning for ${model.displayName}")
    }

    fun stopScan() {
        scanCallback?.let { adapter.bluetoothLeScanner?.stopScan(it) }
        scanCallback = null
        _state.update { it.copy(scanning = false) }
    }

    /** Connects to [strap] (and reconnects after drops until [disconnect]). */
    fun connect(strap: DiscoveredWhoop) {
        stopScan()
        target = strap
        userDisconnect = false
        _state.update { it.copy(advertisingName = strap.name) }
        ConnectionStateReset(this)()
        bondWatchdog.reset()
        scope.launch {
            registerStrap(strap)
            restoreLastSync(strap.address)
            main.post { openGatt() }
        }
    }

    fun disconnect() {
        userDisconnect = true
        closeGatt()
        _state.update { it.copy(connected = false, bonded = false, streamingLiveHR = false, backfilling = false) }
    }

    /** Drops the link and the remembered strap, so nothing reconnects until a new pairing. */
    fun forget() {
        disconnect()
        target = null
        _state.update { LiveState() }
        log("Strap forgotten")
    }

    /** Runs the setup again on the open link: hello, bond, battery, live heart rate, sync, clock. */
    fun rerunSetup() = send(CommandNumber.HELLO)

    /** Turns the strap's live heart-rate stream on or off. */
    fun setRealtimeHr(on: Boolean) {
        if (!on && holdsRealtimeHr()) return
        send(CommandNumber.TOGGLE_REALTIME_HR, byteArrayOf(if (on) 1 else 0))
        if (!on) _state.update { it.copy(streamingLiveHR = false) }
    }

    /** The WHOOP 5 / MG raw-ECG save gate; setting it writes the gate to the open link. */
    @set:JvmName("putEcgRawDataGate")
    var ecgRawDataGate: Boolean = false
        set(on) {
            field = on
            sendRaw(Whoop5Ecg.toggleSaveRawEcgFrame(on, nextSeq()))
            log("ECG raw-data gate ${if (on) "on" else "off"}")
        }

    fun setEcgRawDataGate(on: Boolean) { ecgRawDataGate = on }

    private val _ecgGateReport = MutableStateFlow<EcgRawDataGateReport?>(null)
    /** What the raw-data gate brought in the [ECG_GATE_WINDOW_MS] after it was turned on. */
    val ecgGateReport: StateFlow<EcgRawDataGateReport?> = _ecgGateReport
    private var ecgRawRecords = -1
    private var ecgRawWithSignal = 0

    /** Turns the raw-data gate on or off; on, counts the raw records of the next window and reports them. */
    fun turnEcgGate(on: Boolean) {
        ecgRawDataGate = on
        if (!on) { ecgRawRecords = -1; return }
        ecgRawRecords = 0; ecgRawWithSignal = 0
        _ecgGateReport.value = null
        main.removeCallbacks(ecgGateWindowEnd)
        main.postDelayed(ecgGateWindowEnd, ECG_GATE_WINDOW_MS)
    }

    private val ecgGateWindowEnd = Runnable {
        if (ecgRawRecords >= 0) _ecgGateReport.value = ecgGateReport(ecgRawRecords, ecgRawWithSignal)
        ecgRawRecords = -1
    }

    /**
     * Deep data (R22) on a WHOOP 5 / MG. protocol/ holds no R22 command, so the choice is kept in
     * [PuffinExperiment] and nothing is written to the strap.
     */
    fun enableWhoop5DeepData() {
        PuffinExperiment.from(context).deepDataEnabled = true
        log("Deep data on (kept on the phone; no R22 command is written)")
    }

    private val _r22DisableReport = MutableStateFlow<String?>(null)
    /** The report of the last deep-data disable; null once dismissed. */
    val r22DisableReport: StateFlow<String?> = _r22DisableReport

    fun disableWhoop5DeepData() {
        PuffinExperiment.from(context).deepDataEnabled = false
        _r22DisableReport.value = "Deep data off (kept on the phone; no R22 command is written)."
        log("Deep data off")
    }

    fun clearR22DisableReport() { _r22DisableReport.value = null }

    /**
     * The strap's own heart-rate broadcast. protocol/ holds no command for its advertising flag, so
     * the choice is kept in [PuffinExperiment]; on, it starts the live heart rate that it shares.
     */
    var broadcastHr: Boolean
        get() = PuffinExperiment.from(context).broadcastHr
        set(on) {
            PuffinExperiment.from(context).broadcastHr = on
            if (on) setRealtimeHr(true)
            log("Strap HR broadcast ${if (on) "on" else "off"}")
        }

    private val prefs get() = com.ixledor.ui.NoopPrefs.of(context)
    private fun linkFlag(key: String) = prefs.getBoolean(key, false)
    private fun putLinkFlag(key: String, on: Boolean) = prefs.edit().putBoolean(key, on).apply()

    /** Keeps the live stream when the screen goes off (see [WhoopConnectionService]). */
    var backgroundConnection: Boolean
        get() = linkFlag("noop.backgroundConnection")
        set(on) = putLinkFlag("noop.backgroundConnection", on)

    /** Asks for the high connection priority while a history sync runs. */
    var fastHistorySync: Boolean
        get() = linkFlag("noop.fastHistorySync")
        set(on) = putLinkFlag("noop.fastHistorySync", on)

    /** Asks for the 2M PHY on each link, and at once on the open one. */
    var fastLinkPhy: Boolean
        get() = linkFlag("noop.fastLinkPhy")
        set(on) { putLinkFlag("noop.fastLinkPhy", on); applyPhy() }

    /** Keeps the live heart rate, and its R-R intervals, streaming when a screen lets it go. */
    var continuousHrv: Boolean
        get() = linkFlag("noop.continuousHrv")
        set(on) { putLinkFlag("noop.continuousHrv", on); if (holdsRealtimeHr()) setRealtimeHr(true) }

    /** Continuous HRV only between [NIGHT_START_HOUR] and [NIGHT_END_HOUR]. */
    var continuousHrvOvernightOnly: Boolean
        get() = linkFlag("noop.continuousHrvOvernight")
        set(on) = putLinkFlag("noop.continuousHrvOvernight", on)

    private fun holdsRealtimeHr() =
        continuousHrv && (!continuousHrvOvernightOnly || isNightHour(java.time.LocalTime.now().hour))

    private fun applyPhy() {
        if (fastLinkPhy) ops?.setPreferredPhyCompat(BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_LE_2M_MASK, BluetoothDevice.PHY_OPTION_NO_PREFERRED)
    }

    /** The name the connected strap advertises, as the system knows it; writes nothing. */
    fun checkAdvertisingName(): String? {
        val name = gatt?.device?.name ?: target?.name
        _state.update { it.copy(advertisingName = name) }
        log("Advertising name: ${logSafeDeviceName(name)}")
        return name
    }

    /** The model of the strap the link is for, once one is chosen. */
    fun establishedModel(): WhoopModel? = establishedWhoopModel(target != null, family)

    private val _ecgRunning = MutableStateFlow(false)
    /** True from an ECG capture start until its stop (tapped or at the window's end): set by the writes that step the strap onto its ECG stream. */
    val ecgRunning: StateFlow<Boolean> = _ecgRunning
    var ecgMayBeRunning: Boolean
        get() = _ecgRunning.value
        private set(on) { _ecgRunning.value = on }

    private val _ecgRecords = MutableStateFlow<List<com.ixledor.protocol.LabradorR17>>(emptyList())
    /** The R17 ECG records of the running or last capture. */
    val ecgRecords: StateFlow<List<com.ixledor.protocol.LabradorR17>> = _ecgRecords

    /** Starts an ECG capture on a WHOOP 5 / MG (wrist, data generation on, filtered stream on) for [ECG_CAPTURE_MS]. */
    fun ecgStartCapture() {
        if (family != DeviceFamily.WHOOP5 || commandChar == null) return
        _ecgRecords.value = emptyList()
        sendRaw(Whoop5Ecg.selectWristFrame(Whoop5Ecg.WristSelection.LEFT, nextSeq()))
        sendRaw(Whoop5Ecg.mainControlEcgDataGenerationFrame(Whoop5Ecg.ControlSignal.START, nextSeq()))
        sendRaw(Whoop5Ecg.toggleRealtimeFilteredEcgFrame(true, nextSeq()))
        ecgMayBeRunning = Whoop5Ecg.requestsRealtimeData(Whoop5Ecg.MAIN_CONTROL_ECG_DATA_GENERATION_CMD, Whoop5Ecg.ControlSignal.START.raw)
        main.removeCallbacks(ecgCaptureEnd)
        main.postDelayed(ecgCaptureEnd, ECG_CAPTURE_MS)
        log("ECG capture started")
    }

    private val ecgCaptureEnd = Runnable { if (ecgMayBeRunning) ecgStopCapture() }

    fun ecgStopCapture() {
        main.removeCallbacks(ecgCaptureEnd)
        sendRaw(Whoop5Ecg.toggleRealtimeFilteredEcgFrame(false, nextSeq()))
        sendRaw(Whoop5Ecg.mainControlEcgDataGenerationFrame(Whoop5Ecg.ControlSignal.STOP, nextSeq()))
        ecgMayBeRunning = Whoop5Ecg.requestsRealtimeData(Whoop5Ecg.MAIN_CONTROL_ECG_DATA_GENERATION_CMD, Whoop5Ecg.ControlSignal.STOP.raw)
        log("ECG capture stopped: ${_ecgRecords.value.size} records")
    }

    /**
     * A device-card probe, its answer in the log: "connection" reads the RSSI, asks for a 247-byte MTU and lists the
     * notifying characteristics; the battery probes ask the strap for its battery. protocol/ holds no body-location or
     * device-config command, so those two only log that.
     */
    fun probe(kind: String) {
        val o = ops ?: return
        when (kind) {
            "connection" -> {
                val notifying = gatt?.services.orEmpty().flatMap { it.characteristics }
                    .filter { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }
                    .map { NotifyCharDump(it.uuid.toString(), it.getDescriptor(CCCD) != null) }
                log("Probe connection: RSSI read ${RssiReadAction(o)()}, MTU 247 ${MtuRequestAction(o)()}, notify $notifying", TestDomain.CONNECTION)
            }
            "body location", "device config" -> log("Probe $kind: the strap protocol has no command for it", TestDomain.CONNECTION)
            else -> { send(CommandNumber.GET_BATTERY_LEVEL); log("Probe $kind: battery asked", TestDomain.CONNECTION) }
        }
    }

    /** Sends the reboot [variant] to the strap. */
    fun reboot(variant: com.ixledor.protocol.RebootProbeVariant) {
        send(variant.command, variant.payload)
        log("Reboot ${variant.logTag} payload [${variant.payload.joinToString(" ", transform = RebootPayloadHexFormatter)}]")
    }

    /** Asks the strap for the history it holds since the last sync. */
    fun syncNow() {
        val s = _state.value
        if (!(s.bonded || s.connected && PuffinExperiment.from(context).unbondedOffload) || s.backfilling) return
        chunk.clear()
        _state.update { it.copy(backfilling = true, syncChunksThisSession = 0, lastSyncError = null) }
        if (fastHistorySync) ops?.requestConnectionPriorityCompat(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
        // The history resumes from the cursor the last sync stored.
        scope.launch {
            val from = target?.address?.let { cursors.get(it) }
            main.post { send(CommandNumber.SEND_HISTORICAL_DATA, from?.let { u32le(it) } ?: ByteArray(0)) }
        }
    }

    /** Stops a running history sync; what was stored stays. */
    fun abortSync() {
        if (!canAbortSync(_state.value.backfilling)) return
        send(CommandNumber.ABORT_HISTORICAL_TRANSMITS)
        chunk.clear()
        _state.update { it.copy(backfilling = false) }
        log("History sync aborted")
    }

    /** Buzzes the strap [loops] times. */
    fun buzz(loops: Int) {
        send(CommandNumber.RUN_HAPTICS, byteArrayOf(loops.coerceIn(1, 10).toByte()))
    }

    /** Buzzes the time: hours then tens and ones of minutes, one loop each. */
    fun buzzTimeNow(use24: Boolean) {
        val now = java.time.LocalTime.now()
        val hour = if (use24) now.hour else (now.hour + 11) % 12 + 1
        send(CommandNumber.RUN_HAPTICS, byteArrayOf(hour.toByte(), (now.minute / 10).toByte(), (now.minute % 10).toByte()))
    }

    /** Arms the strap alarm at [epochSec]. */
    fun setAlarm(epochSec: Long) {
        send(CommandNumber.SET_ALARM_TIME, whoop4AlarmPayload(epochSec))
        log("Strap alarm set for ${alarmReadbackLocalTime(epochSec)}")
    }

    private suspend fun registerStrap(strap: DiscoveredWhoop) {
        val dao = registry.dao
        val row = runCatching { dao.deviceForPeripheralId(strap.address) }.getOrNull()
        if (row == null) {
            val now = System.currentTimeMillis() / 1000L
            val id = "whoop-" + UUID.randomUUID().toString().replace("-", "").take(12)
            dao.upsertPairedDevice(
                PairedDeviceRow(id, "WHOOP", strap.model.name, strap.name, strap.address, "ble", "hr,rr,battery", "paired", now, now),
            )
            registry.setActive(id)
        }
        deviceId = registry.activeDeviceId()
        adoptSourceIdentity(strap.address, registry)
    }

    private fun openGatt() {
        val strap = target ?: return
        family = if (strap.model == WhoopModel.WHOOP4) DeviceFamily.WHOOP4 else DeviceFamily.WHOOP5
        reassembler = Reassembler(family)
        closeGatt()
        writes.clear(); writing = false; bondedAtMs = null
        helloAfterRefusal = false
        val device: BluetoothDevice = adapter.getRemoteDevice(strap.address)
        log("Connecting to ${logSafeDeviceName(strap.name)} ${strap.address}")
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    private fun closeGatt() {
        gatt?.let { it.disconnect(); it.close() }
        gatt = null; ops = null; commandChar = null
    }

    private fun nextSeq(): Int { seq = (seq + 1) and 0xFF; return seq }

    private fun send(cmd: CommandNumber, payload: ByteArray = ByteArray(0)) {
        if (commandChar == null) return
        sendRaw(FrameParser.command(family, cmd, nextSeq(), payload))
    }

    private fun sendRaw(frame: ByteArray) {
        if (commandChar == null) return
        writes.addLast(PendingWrite(frame))
        pump()
    }

    private fun pump() {
        if (writing) return
        val ch = commandChar ?: return
        val o = ops ?: return
        val item = writes.removeFirstOrNull() ?: return
        writing = true
        if (!WriteQueueOk(o, ch, item, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)()) {
            writing = false
            log("Command write refused")
            pump()
        }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            main.post {
            if (g != gatt) return@post
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                log("Connected (status $status)")
                _state.update { it.copy(connected = true, whoop5Detected = family == DeviceFamily.WHOOP5) }
                ops = RealGattOpsFactory(g)
                deviceId?.let { id -> scope.launch { runCatching { registry.dao.touchLastSeen(id, System.currentTimeMillis() / 1000L) } } }
                // The experimental explicit bond asks Android to pair before the strap handshake.
                if (PuffinExperiment.from(context).explicitBond && g.device.bondState == BluetoothDevice.BOND_NONE) g.device.createBond()
                ops?.discoverServicesCompat()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onLinkDown(status)
            }
        } }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            main.post {
            val svc = g.getService(serviceUuid(target?.model ?: WhoopModel.WHOOP4))
            val notify = svc?.getCharacteristic(NOTIFY_CHAR)
            val cccd = notify?.getDescriptor(CCCD)
            commandChar = svc?.getCharacteristic(COMMAND_CHAR)
            if (notify == null || cccd == null || commandChar == null) {
                log("Strap service not found - not a supported strap")
                _state.update { it.copy(pairingHint = "This strap did not offer its data service. Move it closer and try again.") }
                return@post
            }
            val o = ops ?: return@post
            applyPhy()
            if (!CccdNotifyOk(o, notify)() || !CccdWriteOk(o, cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)()) {
                log("Could not subscribe to strap notifications")
            }
        } }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            main.post {
            log("Notifications on (status $status); saying hello")
            send(CommandNumber.HELLO)
        } }

        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            main.post {
            writing = false
            pump()
        } }

        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) {
            val copy = value.copyOf()
            if (com.ixledor.ui.NoopPrefs.detailedCapture(context)) com.ixledor.ui.LogExport.appendCapture(context, copy)
            main.post {
                reassembler.feed(copy).forEach {
                    val f = FrameParser.parse(it, family)
                    if (f.typeName == "REALTIME_IMU_DATA_STREAM") imuCapture.offer(it)
                    if (ecgMayBeRunning) Whoop5Ecg.r17FromFrame(it)?.let { r -> _ecgRecords.update { l -> l + r } }
                    if (ecgRawRecords >= 0) Whoop5Ecg.realtimeRawSignalPresent(it)?.let { signal ->
                        ecgRawRecords++
                        if (signal) ecgRawWithSignal++
                    }
                    if (_state.value.backfilling && PuffinExperiment.from(context).captureEnabled) {
                        com.ixledor.ui.ProtocolShare.record(context, f.typeName, it)
                    }
                    lastFrame = it
                    onFrame(f)
                }
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(g, ch, ch.value ?: return)
        }
    }

    private fun onLinkDown(status: Int) {
        val s = _state.value
        val msSinceBond = bondedAtMs?.let { System.currentTimeMillis() - it }
        val device = gatt?.device
        main.removeCallbacks(bondTimeout)
        // A link that came up and went down before bonding is a bounce; it is the strap's when a BOND went unanswered.
        if (s.connected && !s.bonded) bondWatchdog.recordBounce(attributable = bondPending)
        bondPending = false
        closeGatt()
        _state.update { it.copy(connected = false, bonded = false, streamingLiveHR = false, backfilling = false, heartRate = null) }
        log("Disconnected (status $status)")
        if (postBondLoop.connectionEnded(s.bonded, msSinceBond, status == GATT_CONN_TIMEOUT)) {
            log("Bonded link timed out ${postBondLoop.consecutiveBondTimeouts} times in a row - stopping reconnects")
            _state.update {
                it.copy(bondPrompt = "The strap keeps dropping right after pairing. Forget it in Bluetooth settings, then pair it again.")
            }
        }
        // With "clear stale bond" on, the phone's pairing is dropped for the user at the fifth such timeout, once until a bond.
        val clearStale = PuffinExperiment.from(context).clearStaleBond
        if (clearStale && !staleBondCleared && postBondLoop.consecutiveBondTimeouts >= STALE_BOND_TIMEOUTS && device != null) {
            staleBondCleared = true
            runCatching { device.javaClass.getMethod("removeBond").invoke(device) }
            log("Cleared the phone's stale pairing with the strap")
        }
        val bondLoopStops = postBondLoop.tripped && !(clearStale && postBondLoop.consecutiveBondTimeouts <= STALE_BOND_TIMEOUTS)
        if (bondWatchdog.shouldGiveUp() || bondWatchdog.shouldStopBouncingWithoutCommandChannel()) {
            log("The strap never answered pairing after ${bondWatchdog.consecutiveBounces} tries - stopping reconnects")
            _state.update { it.copy(pairingHint = "The strap doesn't answer pairing. Put it on its charger, then pair it again.") }
        } else if (!userDisconnect && !bondLoopStops) main.postDelayed({ if (gatt == null && !userDisconnect) openGatt() }, RECONNECT_DELAY_MS)
    }

    /** No answer to BOND within the watchdog's window: the link is dropped as a bounce. */
    private val bondTimeout = Runnable {
        if (!bondPending || gatt == null) return@Runnable
        log("No answer to BOND in ${bondWatchdog.currentWindowMs() / 1000} s")
        onLinkDown(GATT_CONN_TIMEOUT)
    }

    private fun onFrame(f: ParsedFrame) {
        if (!f.ok) {
            log("Frame rejected: ${f.rejectReason}")
            return
        }
        val p = f.parsed
        if (RealtimeFrameFilter(f)) RealtimeTimestamp(f)?.let { clockRef = ClockRef(it, (System.currentTimeMillis() / 1000L).toInt()); offloadGate.noteLiveApplied(it.toLong()) }
        when (f.typeName) {
            "COMMAND_RESPONSE", "PUFFIN_COMMAND_RESPONSE" -> onResponse(p)
            "REALTIME_DATA" -> _state.update {
                it.copy(
                    heartRate = p.intOrNull("heart_rate"),
                    rr = p.intArrayOrEmpty("rr_intervals"),
                    worn = p["worn"] == true,
                    streamingLiveHR = true,
                )
            }
            "HISTORICAL_DATA" -> chunk.add(f)
            "EVENT" -> {
                chunk.add(f)
                // An event replayed from the history is stored but leaves the live state alone.
                if (p.stringOrNull("event") in LIVE_STATE_EVENTS &&
                    offloadGate.admitOffload(p.longOrNull("event_timestamp") ?: 0L, strapNow().toLong()) != OffloadChargeGate.Verdict.ACCEPT) return
                when (p.stringOrNull("event")) {
                    "WRIST_ON" -> _state.update { it.copy(worn = true) }
                    "WRIST_OFF" -> _state.update { it.copy(worn = false) }
                    "CHARGING_ON" -> _state.update { it.copy(charging = true) }
                    "CHARGING_OFF" -> _state.update { it.copy(charging = false) }
                    "BATTERY_LEVEL" -> { _state.update { it.copy(batteryPct = p["battery_pct"] as? Double) }; trendBattery(p["battery_pct"] as? Double) }
                    "DOUBLE_TAP" -> _state.update { it.copy(doubleTaps = it.doubleTaps + 1) }
                }
            }
            "METADATA" -> onMetadata(p)
        }
    }

    private fun onResponse(p: Map<String, Any?>) {
        if (p.intOrNull("result") != 0) {
            log("Strap refused ${p.stringOrNull("command")} (result ${p.intOrNull("result")})")
            if (p.stringOrNull("command") == CommandNumber.BOND.name) {
                bondPending = false
                main.removeCallbacks(bondTimeout)
                _state.update { it.copy(pairingHint = "The strap refused to pair. Put it on its charger, forget it in Bluetooth settings, then pair it again.") }
                // With "send HELLO despite bond refusal" on, the strap is greeted once more on this link.
                if (PuffinExperiment.from(context).helloDespiteBondRefusal && !helloAfterRefusal) { helloAfterRefusal = true; send(CommandNumber.HELLO) }
            }
            // With unbonded offload on, a strap that won't bond still hands over its history.
            if (p.stringOrNull("command") == CommandNumber.BOND.name && PuffinExperiment.from(context).unbondedOffload) syncNow()
            return
        }
        when (p.stringOrNull("command")) {
            CommandNumber.HELLO.name -> {
                _state.update { it.copy(strapFirmware = p.stringOrNull("firmware"), strapSerial = p.stringOrNull("serial")) }
                log("Hello from WHOOP ${p.stringOrNull("serial")} firmware ${p.stringOrNull("firmware")}; bonding")
                send(CommandNumber.BOND)
                bondPending = true
                main.removeCallbacks(bondTimeout)
                main.postDelayed(bondTimeout, bondWatchdog.currentWindowMs())
            }
            CommandNumber.BOND.name -> {
                bondPending = false
                main.removeCallbacks(bondTimeout)
                bondWatchdog.reset()
                staleBondCleared = false
                bondedAtMs = System.currentTimeMillis()
                val encrypted = gatt?.device?.bondState == BluetoothDevice.BOND_BONDED
                _state.update { it.copy(bonded = true, encryptedBond = encrypted, bondPrompt = null, pairingHint = null) }
                log("Bonded")
                send(CommandNumber.GET_BATTERY_LEVEL)
                send(CommandNumber.TOGGLE_REALTIME_HR, byteArrayOf(1))
                syncNow()
            }
            CommandNumber.GET_BATTERY_LEVEL.name -> {
                _state.update {
                    it.copy(
                        batteryPct = p["battery_pct"] as? Double,
                        batteryMv = p.intOrNull("battery_mV"),
                        charging = p.intOrNull("battery_charging")?.let { c -> c != 0 },
                    )
                }
                trendBattery(p["battery_pct"] as? Double)
                scope.launch { store(listOf(ParsedFrame("COMMAND_RESPONSE", true, p))) }
            }
            CommandNumber.SEND_HISTORICAL_DATA.name -> {
                val pending = p.longOrNull("pending_records") ?: 0L
                val cmdOff = Framing.headerBytes(family) + 2
                val pages = lastFrame.takeIf { DataRange.acceptsReply(it, cmdOff, CommandNumber.SEND_HISTORICAL_DATA.rawValue) { p.intOrNull("result") == 0 } }
                    ?.let { DataRange.pagesBehind(it, cmdOff) }
                _state.update { it.copy(historyPendingSync = pending > 0, pagesBehindAtConnect = pages?.toInt()) }
                log("History: $pending records pending")
            }
        }
    }

    private fun onMetadata(p: Map<String, Any?>) {
        when (p.stringOrNull("metadata")) {
            "HISTORY_END" -> {
                val frames = chunk.toList()
                chunk.clear()
                val cursor = p.longOrNull("value") ?: 0L
                _state.update { it.copy(syncChunksThisSession = it.syncChunksThisSession + 1) }
                scope.launch {
                    // A chunk that isn't stored ends the sync unacknowledged, so the strap keeps it for the next one.
                    if (!store(frames)) {
                        main.post { abortSync(); _state.update { it.copy(lastSyncError = "Strap history not stored; sync again") } }
                        return@launch
                    }
                    // The cursor is kept before the strap is told it may drop what was sent.
                    target?.address?.let { a -> runCatching { cursors.set(a, cursor) }.onFailure { log("History cursor not kept: ${it.message}") } }
                    main.post { if (_state.value.backfilling) send(CommandNumber.HISTORICAL_DATA_RESULT, u32le(cursor)) }
                }
            }
            "HISTORY_COMPLETE" -> {
                _state.update {
                    it.copy(backfilling = false, historyPendingSync = false, lastSyncAt = System.currentTimeMillis() / 1000L)
                }
                if (fastHistorySync) ops?.requestConnectionPriorityCompat(BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                log("History sync complete")
                // The history recorded on the strap's own clock is in; now its clock is set to the phone's.
                send(CommandNumber.SET_CLOCK, u32le(System.currentTimeMillis() / 1000L))
                clockRef = null; offloadGate.reset()
                val synced = _state.value.lastSyncAt
                target?.address?.let { a -> lastSyncPrefKey(a)?.let { k -> if (synced != null) prefs.edit().putLong(k, synced).apply() } }
                // Under the store lock, so a serial adoption moves the analysed days along with the history.
                scope.launch {
                    storeLock.withLock {
                        runCatching { HistoryHeal.prune(repo.dao, System.currentTimeMillis() / 1000L) }.onSuccess { if (it > 0) log("Removed $it rows with impossible dates") }
                        deviceId?.let { id -> postBackfill(this@WhoopBleClient, repo, id) }
                    }
                }
            }
        }
    }

    /** Stores [frames] through the repository; strap times are moved onto the phone's clock by [clockRef]. False when they couldn't be. */
    private suspend fun store(frames: List<ParsedFrame>): Boolean = storeLock.withLock {
        val id = deviceId ?: return@withLock false
        val named = frames.map {
            when (it.typeName) {
                "HISTORICAL_DATA" -> it.copy(typeName = "REALTIME_DATA")
                else -> it
            }
        }
        val ref = ClockRef.identityNow().let { now -> clockRef?.let { ClockRef(strapNow(), now.wall) } ?: now }
        val s = extractStreams(named, ref.device, ref.wall, family)
        if (frames.any { it.typeName == "HISTORICAL_DATA" }) {
            ChunkClockDiag.line(_state.value.syncChunksThisSession, ref.device, ref.wall, s.rr.map { it.ts.toLong() })?.let { log(it) }
        }
        val batch = StreamBatch(
            hr = s.hr.map { HrRow(it.ts.toLong(), it.bpm) },
            rr = s.rr.map { RrRow(it.ts.toLong(), it.rrMs, it.srcChannel) },
            battery = s.battery.map { BatterySample(id, it.ts.toLong(), it.soc, it.mv, it.charging) },
            events = s.events.map { EventRow(id, it.ts.toLong(), it.kind, JSONObject(it.payload).toString()) },
            spo2 = s.spo2.map { com.ixledor.data.Spo2Sample(id, it.ts.toLong(), it.red, it.ir) },
            skinTemp = s.skinTemp.map { com.ixledor.data.SkinTempSample(id, it.ts.toLong(), it.raw) },
            resp = s.resp.map { com.ixledor.data.RespSample(id, it.ts.toLong(), it.raw) },
            gravity = s.gravity,
        )
        var stored = true
        insertBatchDone({ r -> r.exceptionOrNull()?.let { e -> stored = false; log("Storing history failed: ${e.message}") } }, repo, batch, id)
        stored
    }

    /** The strap's clock now, by the newest live frame (the phone's until one came). */
    private fun strapNow(): Int = (System.currentTimeMillis() / 1000L).toInt().let { now -> clockRef?.let { it.device + (now - it.wall) } ?: now }

    /** Feeds a battery reading to the trend and publishes whether the battery is rising. */
    private fun trendBattery(pct: Double?) {
        val now = System.currentTimeMillis()
        pct?.let { batteryTrend.observe(it, now) }
        _state.update { it.copy(standardBatteryIncreasing = batteryTrend.isIncreasing(now)) }
    }

    /** The last sync of the strap at [address], kept across restarts, until this link syncs. */
    private suspend fun restoreLastSync(address: String) {
        val p = prefs
        val last = resolveLastSync(lastSyncPrefKey(address)?.let { p.getLong(it, 0L) } ?: 0L, p.getLong("noop.lastSyncAt", 0L), registry.dao.pairedDevices().size)
        if (last != null) _state.update { it.copy(lastSyncAt = it.lastSyncAt ?: last) }
    }

    private fun Map<String, Any?>.intArrayOrEmpty(key: String): List<Int> = (get(key) as? List<*>)?.filterIsInstance<Int>().orEmpty()

    private fun u32le(v: Long) = ByteArray(4) { (v shr (8 * it)).toByte() }

    companion object {
        val WHOOP4_SERVICE: UUID = UUID.fromString("5c3a0001-6a2e-4f5b-9b1d-4d0e7a1c0f40")
        val WHOOP5_SERVICE: UUID = UUID.fromString("5c3a0101-6a2e-4f5b-9b1d-4d0e7a1c0f40")
        val COMMAND_CHAR: UUID = UUID.fromString("5c3a0002-6a2e-4f5b-9b1d-4d0e7a1c0f40")
        val NOTIFY_CHAR: UUID = UUID.fromString("5c3a0003-6a2e-4f5b-9b1d-4d0e7a1c0f40")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        const val GATT_CONN_TIMEOUT = 8
        /** Events that set the live wear, charging and battery state. */
        private val LIVE_STATE_EVENTS = setOf("WRIST_ON", "WRIST_OFF", "CHARGING_ON", "CHARGING_OFF", "BATTERY_LEVEL")
        private const val RECONNECT_DELAY_MS = 2_000L
        private const val STALE_BOND_TIMEOUTS = 5
        private const val LOG_LINES = 500
        const val ECG_GATE_WINDOW_MS = 30_000L
        const val ECG_CAPTURE_MS = 30_000L
        const val NIGHT_START_HOUR = 22
        const val NIGHT_END_HOUR = 7

        fun isNightHour(hour: Int): Boolean = hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR

        /** The gate's verdict from the raw records of its window and how many of them carried signal. */
        fun ecgGateReport(records: Int, withSignal: Int): EcgRawDataGateReport = when {
            records == 0 -> EcgRawDataGateReport(EcgRawDataGateReport.Verdict.NO_RECORDS, "No raw ECG records arrived after the gate was turned on.")
            withSignal == 0 -> EcgRawDataGateReport(EcgRawDataGateReport.Verdict.NO_SIGNAL, "$records raw ECG records arrived, all flat: hold both clasp electrodes.")
            else -> EcgRawDataGateReport(EcgRawDataGateReport.Verdict.CONFIRMED, "$withSignal of $records raw ECG records carried signal.")
        }

        fun serviceUuid(model: WhoopModel): UUID = if (model == WhoopModel.WHOOP4) WHOOP4_SERVICE else WHOOP5_SERVICE

        /** Abort is offered only while a history sync runs. */
        fun canAbortSync(backfilling: Boolean): Boolean = backfilling
    }
}
