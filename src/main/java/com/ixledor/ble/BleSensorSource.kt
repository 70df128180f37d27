/*
 * Drives one BLE sensor connection. scan() fills discovered with subclass entries for devices
 * advertising scanService. connect() registers a device id on the IO scope, then opens GATT on the
 * main looper. The GATT callback discovers services, enables notification on each wanted
 * characteristic one at a time, and finally reads the battery level. Notifications go to the
 * subclass's onNotify, while enqueue buffers heart rate, RR and contact rows in memory until flush
 * hands them to insertBatch. A drop reconnects after RECONNECT_MS unless stop() was called.
 */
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
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import com.ixledor.data.BatterySample
import com.ixledor.data.DeviceRegistry
import com.ixledor.data.EventRow
import com.ixledor.data.HrRow
import com.ixledor.data.PairedDeviceRow
import com.ixledor.data.RrRow
import com.ixledor.data.StreamBatch
import com.ixledor.data.WhoopRepository
import com.ixledor.protocol.StandardHrContact
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The link shared by the standard Bluetooth sensors (heart-rate straps, fitness machines, Huami
 * bands): scan by service, connect, register the device, subscribe to every notifying
 * characteristic the subclass [wants], read the battery, keep live values and buffer heart rate,
 * RR and contact for the repository. Reconnects after a drop until [stop].
 */
@SuppressLint("MissingPermission")
abstract class BleSensorSource<D>(
    val ctx: Context,
    private val repo: WhoopRepository,
    private val registry: DeviceRegistry,
    private val tag: String,
    private val brand: String,
    private val scanService: UUID,
) : LiveHrSource {
    /** A reading of the non-heart-rate sensors, each value kept until a newer one arrives. */
    data class SensorMetrics(val speedKmh: Double? = null, val cadence: Double? = null, val powerWatts: Int? = null)

    /**
     * Main-looper handler: GATT callbacks run here through guardedCallback, and open() and the
     * reconnect delay are posted to it.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * The SupervisorJob keeps one failed registry or repository write from cancelling the others
     * launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * This is a getter, so the adapter is looked up again on each use.
     */
    private val adapter get() = (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    /**
     * Holds one entry per address; a newer scan result replaces the earlier entry for that
     * address.
     */
    private val _discovered = MutableStateFlow<List<D>>(emptyList())
    val discovered: StateFlow<List<D>> = _discovered
    private val _connected = MutableStateFlow(false)
    val connected: StateFlow<Boolean> = _connected
    private val _heartRate = MutableStateFlow<Int?>(null)
    val heartRate: StateFlow<Int?> = _heartRate
    private val _batteryPct = MutableStateFlow<Int?>(null)
    val batteryPct: StateFlow<Int?> = _batteryPct
    private val _metrics = MutableStateFlow(SensorMetrics())
    val metrics: StateFlow<SensorMetrics> = _metrics
    private val _log = MutableStateFlow<List<String>>(emptyList())
    val logLines: StateFlow<List<String>> = _log

    /** Live sinks: every heart rate with its RR intervals, and every sensor snapshot. */
    var liveSink: (Int, List<Int>) -> Unit = { hr, _ -> _heartRate.value = hr }
    var sensorSink: (SensorMetrics) -> Unit = { _metrics.value = it }

    /**
     * Stays null until register finishes. Until then enqueue drops samples, and flush keeps
     * whatever is buffered.
     */
    var deviceId: String? = null
        private set
    var loggedFirstHr = false
    var loggedFirstSensor = false
    var lastSensorMetrics = SensorMetrics()
    val rateComputer = FitnessRateComputer()

    private var scanCallback: ScanCallback? = null
    private var gatt: BluetoothGatt? = null
    private var address: String? = null
    /**
     * stop() sets this and connect() clears it. The reconnect path checks it both when scheduling
     * and when the delay fires.
     */
    private var userStop = false
    /**
     * Subscriptions are chained: each descriptor write is started only from the previous write's
     * onDescriptorWrite, since Android GATT handles one pending operation at a time.
     */
    private val subscribeQueue = ArrayDeque<BluetoothGattCharacteristic>()
    private val hr = mutableListOf<HrRow>()
    private val rr = mutableListOf<RrRow>()
    private val contact = mutableListOf<EventRow>()
    /**
     * Only a change of contact state produces an event row, so repeated states are not stored.
     */
    private var lastContact: StandardHrContact? = null

    /** The entry a scan result becomes. */
    protected abstract fun found(address: String, name: String, rssi: Int): D
    protected abstract fun addressOf(d: D): String

    /** The characteristics to subscribe to (by UUID), and what to do with each notification. */
    protected abstract fun wants(uuid: UUID): Boolean
    protected abstract fun onNotify(uuid: UUID, data: ByteArray)

    fun log(line: String) {
        // Only the latest 200 lines are kept.
        _log.update { (it + "$tag: $line").takeLast(200) }
        // With Polar debug logging or an HRV or connection test on, the line joins the strap log the reports read.
        if (SourceCoordinatorPolarDebug(ctx)() || SourceCoordinatorTestActive(ctx)()) {
            (ctx.applicationContext as? com.ixledor.NoopApplication)?.sourceCoordinator?.straplog("$tag: $line")
        }
    }

    /** Runs a callback on the main thread; a throw is logged, never let out. */
    fun guardedCallback(name: String, block: () -> Unit) {
        val run = Runnable { try { block() } catch (t: Throwable) { log("$name callback failed: ${t.message}") } }
        // The block runs inline when already on the main looper; otherwise it is posted there.
        if (Looper.myLooper() == handler.looper) run.run() else handler.post(run)
    }

    override fun scan() {
        // Stopping first keeps a single scan callback active, and the list restarts empty.
        stopScan()
        _discovered.value = emptyList()
        val cb = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                val d = found(result.device.address, result.scanRecord?.deviceName ?: result.device.name ?: brand, result.rssi)
                _discovered.update { list -> list.filter { addressOf(it) != addressOf(d) } + d }
            }
        }
        // A null scanner means Bluetooth is off; in that case no callback is stored, so stopScan
        // has nothing to stop.
        val scanner = adapter.bluetoothLeScanner ?: run { log("Bluetooth is off - not scanning"); return }
        scanCallback = cb
        val filter = ScanFilter.Builder().setServiceUuid(ParcelUuid(scanService)).build()
        scanner.startScan(listOf(filter), ScanSettings.Builder().build(), cb)
        log("scanning")
    }

    fun stopScan() {
        scanCallback?.let { adapter.bluetoothLeScanner?.stopScan(it) }
        scanCallback = null
    }

    override fun connect(address: String) {
        stopScan()
        this.address = address
        userStop = false
        // Registration runs on IO before open is posted, so deviceId is normally set before the
        // first notification arrives.
        scope.launch {
            register(address)
            handler.post { open() }
        }
    }

    override fun stop() {
        // This is set before flushing and disconnecting so that the disconnect callback does not
        // schedule a reconnect.
        userStop = true
        flush(StandardHrFlushReason.EXPLICIT)
        // The handle is closed and cleared here, so the later disconnect callback's gatt === g
        // check fails and it does not close it again.
        gatt?.let { it.disconnect(); it.close() }
        gatt = null
        _connected.value = false
    }

    private suspend fun register(address: String) {
        // A lookup failure is treated the same as no stored row.
        val row = runCatching { registry.dao.deviceForPeripheralId(address) }.getOrNull()
        // A new id is the brand, lowercased with spaces turned into hyphens, plus the address
        // without colons, lowercased: brand "My Strap" at AA:BB:CC:DD:EE:FF gives
        // "my-strap-aabbccddeeff".
        val id = row?.id ?: ("${brand.lowercase().replace(' ', '-')}-" + address.replace(":", "").lowercase()).also { id ->
            val now = System.currentTimeMillis() / 1000L
            val name = (_discovered.value.firstOrNull { addressOf(it) == address } as? Named)?.name
            // A failed upsert is ignored; the generated id is still used.
            runCatching { registry.dao.upsertPairedDevice(PairedDeviceRow(id, brand, name ?: brand, name, address, "ble", "hr,rr,battery", "paired", now, now)) }
        }
        deviceId = id
    }

    private fun open() {
        val a = address ?: return
        log("connecting to $a")
        // autoConnect is false, so the connect attempt is direct; a later drop is handled by the
        // delayed reopen instead.
        gatt = adapter.getRemoteDevice(a).connectGatt(ctx, false, callback, BluetoothDevice.TRANSPORT_LE)
    }

    /** Queues heart rate, RR intervals and a changed contact state; writes once the buffer is full. */
    fun enqueue(bpm: Int, rrMs: List<Int>, contactState: StandardHrContact) {
        val now = System.currentTimeMillis() / 1000L
        val id = deviceId ?: return
        // Every row from one notification shares the same whole-second timestamp.
        hr += HrRow(now, bpm)
        rrMs.forEach { rr += RrRow(now, it) }
        if (contactState != lastContact) {
            lastContact = contactState
            contact += EventRow(id, now, CONTACT_EVENT, JSONObject(mapOf("contact" to contactState.storageValue)).toString())
        }
        if (standardHrBufferReachedFlushThreshold(hr.size, rr.size, contact.size)) flush(StandardHrFlushReason.CADENCE)
    }

    fun flush(reason: StandardHrFlushReason) {
        val id = deviceId ?: return
        if (hr.isEmpty() && rr.isEmpty() && contact.isEmpty()) return
        // The rows are copied before clearing, so samples enqueued while the insert runs go into a
        // fresh buffer instead of changing this batch.
        val batch = StreamBatch(hr = hr.toList(), rr = rr.toList(), events = contact.toList())
        hr.clear(); rr.clear(); contact.clear()
        log("storing ${batch.hr.size} heart rates (${reason.raw})")
        scope.launch { insertBatch(repo, batch, id) }
    }

    private fun subscribeNext(g: BluetoothGatt) {
        // Once the queue is empty, the battery level is read, if the device has the battery
        // service.
        val ch = subscribeQueue.removeFirstOrNull()
        if (ch == null) {
            g.getService(BATTERY_SERVICE)?.getCharacteristic(BATTERY_LEVEL)?.let { g.readCharacteristic(it) }
            return
        }
        // A characteristic without a CCCD is skipped by moving straight on to the next one.
        val cccd = ch.getDescriptor(OuraLiveSource.CCCD) ?: return subscribeNext(g)
        g.setCharacteristicNotification(ch, true)
        // Indication is enabled when the characteristic supports it; otherwise notification is
        // enabled.
        val value = if (ch.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)
            BluetoothGattDescriptor.ENABLE_INDICATION_VALUE else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // Android 13 added a writeDescriptor overload that takes the value; older versions set it
        // on the descriptor first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) g.writeDescriptor(cccd, value)
        else @Suppress("DEPRECATION") run { cccd.value = value; g.writeDescriptor(cccd) }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = guardedCallback("connection-state") {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                log("connected")
                _connected.value = true
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log("disconnected (status=$status)")
                _connected.value = false
                flush(StandardHrFlushReason.DISCONNECT)
                // Only the current handle is closed and cleared; a stale handle from an earlier
                // attempt leaves gatt untouched.
                if (gatt === g) { g.close(); gatt = null }
                // The delayed reopen checks again that no stop and no new connection happened in
                // the meantime.
                if (!userStop) handler.postDelayed({ if (!userStop && gatt == null) open() }, RECONNECT_MS)
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = guardedCallback("services-discovered") {
            // The queue is cleared so that a repeated discovery starts over instead of appending
            // duplicates.
            subscribeQueue.clear()
            g.services.flatMap { it.characteristics }.filter { wants(it.uuid) }.forEach { subscribeQueue.addLast(it) }
            if (subscribeQueue.isEmpty()) log("no supported characteristic found")
            subscribeNext(g)
        }

        // The next subscription starts whatever the write status was, so one failed write does not
        // stall the chain.
        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            guardedCallback("descriptor-write") { subscribeNext(g) }

        override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
            guardedCallback("battery") {
                // Only battery-level reads are handled; an empty value is ignored.
                if (ch.uuid != BATTERY_LEVEL || value.isEmpty()) return@guardedCallback
                // The first byte is read as unsigned, giving 0..255.
                val pct = value[0].toInt() and 0xff
                _batteryPct.value = pct
                val id = deviceId ?: return@guardedCallback
                scope.launch { insertBatch(repo, StreamBatch(battery = listOf(BatterySample(id, System.currentTimeMillis() / 1000L, pct.toDouble()))), id) }
            }

        // On versions before Android 13 this forwards to the overload that takes a value; a null
        // value becomes empty and is then ignored.
        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) =
            onCharacteristicRead(g, ch, ch.value ?: ByteArray(0), status)

        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) =
            guardedCallback("notify") { onNotify(ch.uuid, value) }

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) {
            // On versions before Android 13 a notification with a null value is dropped.
            ch.value?.let { onCharacteristicChanged(g, ch, it) }
        }
    }

    /** A discovered entry with a name. */
    interface Named { val name: String }

    companion object {
        const val CONTACT_EVENT = "STANDARD_HR_CONTACT"
        private const val RECONNECT_MS = 2_000L
        /**
         * Expands a 16-bit assigned number onto the Bluetooth base UUID: 0x180D gives
         * 0000180d-0000-1000-8000-00805f9b34fb.
         */
        fun uuid16(short: Int): UUID = UUID.fromString("0000%04x-0000-1000-8000-00805f9b34fb".format(short))
        val HEART_RATE_SERVICE = uuid16(0x180D)
        val HEART_RATE_MEASUREMENT = uuid16(0x2A37)
        val BATTERY_SERVICE = uuid16(0x180F)
        val BATTERY_LEVEL = uuid16(0x2A19)
    }
}
