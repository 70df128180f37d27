/*
 * Stand-in for a WHOOP 4 or WHOOP 5 strap, a device that can't be had here. It lives behind
 * Robolectric's Bluetooth shadows: it advertises its service to the shadow LE scanner, takes the
 * GATT connection the app opens, and answers each command the app writes with frames in the
 * framing of com.ixledor.protocol (WHOOP 4 CRC-8 or WHOOP 5 CRC-16 headers, CRC-32 bodies), sent
 * as notifications in 20-byte fragments. Its history is worked out from its settings: one record a
 * second over the last [historyMinutes] minutes, heart rate wandering above [restingHr] (above
 * [activeHr] over the last [activeMinutes], with the wrist moving) with one R-R interval to match,
 * and a minute's SpO2, skin temperature, respiration and gravity readings, sent in chunks of
 * [recordsPerChunk] minutes, stamped on its own clock, [clockOffset] seconds off the phone's until
 * the app sets it; a sync resumes from the cursor the app sends, and its reply tells how many pages
 * (a chunk each) are still to come. With [chargedAgoSec] the history replays a charging event that
 * old. With [stallAfterBond] it drops the link on a timeout right after
 * every bond, as a strap stuck in a post-bond loop does. A WHOOP 5 started on an ECG capture sends an
 * R17 ECG record every [ECG_RECORD_MS] (a beat at [restingHr] in its samples) until it is stopped.
 */
package com.ixledor.stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import com.ixledor.ble.WhoopBleClient
import com.ixledor.ble.WhoopModel
import com.ixledor.protocol.CommandNumber
import com.ixledor.protocol.DeviceFamily
import com.ixledor.protocol.FrameParser
import com.ixledor.protocol.Whoop4HelloSerial
import com.ixledor.protocol.Framing
import com.ixledor.protocol.MetadataType
import com.ixledor.protocol.PacketType
import com.ixledor.protocol.Reassembler
import com.ixledor.protocol.Whoop5Ecg
import com.ixledor.protocol.intOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt

class StrapStandIn(
    val model: WhoopModel,
    val address: String,
    val name: String = if (model == WhoopModel.WHOOP4) "WHOOP 4C1234567" else "WHOOP 5A7654321",
    val historyMinutes: Int = 2,
    val restingHr: Int = 58,
    val activeHr: Int? = null,
    val activeMinutes: Int = 0,
    val recordsPerChunk: Int = 8,
    val batteryTenths: Int = 873,
    val charging: Boolean = false,
    var stallAfterBond: Boolean = false,
    var refuseBond: Boolean = false,
    var clockOffset: Long = 0L,
    val chargedAgoSec: Long? = null,
) {
    private val family = if (model == WhoopModel.WHOOP4) DeviceFamily.WHOOP4 else DeviceFamily.WHOOP5
    private val main = Handler(Looper.getMainLooper())
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    /** Links the app opened, buzz loops asked for and the armed alarm, for a reader to check. */
    var connections = 0
        private set
    val buzzes = mutableListOf<List<Int>>()
    var alarmEpoch: Long? = null
        private set

    private var link: Link? = null

    /** Powers the strap on: Bluetooth on, and its connections routed here. */
    fun install(): StrapStandIn {
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        return this
    }

    /** Puts one advertisement of the strap in range of the app's scans. */
    fun advertise(rssi: Int = -60) {
        advertiseDevice(adapter, device, WhoopBleClient.serviceUuid(model), name, rssi)
    }

    /** The wearer double-taps the strap: it sends the double-tap event on the open link. */
    fun doubleTap() = main.post { link?.event(6) }

    /** The wearer's heart rate moves to [bpm]: the strap sends a live reading at that rate on the open link. */
    fun heartRate(bpm: Int) = main.post { link?.live(bpm) }

    private fun accept(gatt: BluetoothGatt) {
        connections++
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val service = BluetoothGattService(WhoopBleClient.serviceUuid(model), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val command = BluetoothGattCharacteristic(
            WhoopBleClient.COMMAND_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        val notify = BluetoothGattCharacteristic(
            WhoopBleClient.NOTIFY_CHAR, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ,
        )
        notify.addDescriptor(
            BluetoothGattDescriptor(
                WhoopBleClient.CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE,
            ),
        )
        service.addCharacteristic(command)
        service.addCharacteristic(notify)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val app = shadow.gattCallback
        val l = Link(gatt, app, notify)
        link = l
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION")
                val written = ch.value.copyOf()
                app.onCharacteristicWrite(g, ch, status)
                main.post { l.received(written) }
            }
        })
        main.post { app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    /** One connection: the strap's side of the command and notify characteristics. */
    private inner class Link(val gatt: BluetoothGatt, val app: BluetoothGattCallback, val notify: BluetoothGattCharacteristic) {
        private val reassembler = Reassembler(family)
        private var cursor = 0
        private var historyStart = 0L
        private var sending = false
        private var up = true

        fun event(code: Int) = send(body(PacketType.EVENT, u32(strapNow()) + byteArrayOf(code.toByte())))

        fun live(bpm: Int) = send(record(PacketType.REALTIME_DATA, strapNow(), historyMinutes, bpm = bpm))

        fun received(bytes: ByteArray) {
            if (!up) return
            reassembler.feed(bytes).map { FrameParser.parse(it, family) }.filter { it.ok }.forEach { f ->
                val seq = f.parsed.intOrNull("seq") ?: 0
                if (f.parsed.intOrNull("command") == Whoop5Ecg.MAIN_CONTROL_ECG_DATA_GENERATION_CMD) {
                    val start = (f.parsed["payload"] as? ByteArray)?.getOrNull(1)?.toInt() == Whoop5Ecg.ControlSignal.START.raw
                    if (start && !ecgOn) main.post { ecgRecord(0) }
                    ecgOn = start
                    return@forEach
                }
                val cmd = CommandNumber.fromRaw(f.parsed.intOrNull("command") ?: -1) ?: return@forEach
                val payload = f.parsed["payload"] as? ByteArray ?: ByteArray(0)
                handle(seq, cmd, payload)
            }
        }

        private fun handle(seq: Int, cmd: CommandNumber, payload: ByteArray) {
            when (cmd) {
                CommandNumber.HELLO -> {
                    val serial = name.substringAfterLast(' ').toByteArray()
                    respond(seq, cmd, if (family == DeviceFamily.WHOOP4) ByteArray(Whoop4HelloSerial.SERIAL_OFFSET) + serial + "41.16.6".toByteArray()
                        else byteArrayOf(serial.size.toByte()) + serial + "50.36.1".toByteArray())
                }
                CommandNumber.BOND -> {
                    if (refuseBond) return respond(seq, cmd, result = 1)
                    shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
                    respond(seq, cmd)
                    if (stallAfterBond) main.post { drop(WhoopBleClient.GATT_CONN_TIMEOUT) }
                }
                CommandNumber.SET_CLOCK -> {
                    clockOffset = u32(payload, 0) - nowSec()
                    respond(seq, cmd)
                }
                CommandNumber.GET_BATTERY_LEVEL ->
                    respond(seq, cmd, u16(batteryTenths) + u16(3300 + batteryTenths) + byteArrayOf(if (charging) 1 else 0))
                CommandNumber.TOGGLE_REALTIME_HR -> {
                    respond(seq, cmd)
                    if (payload.firstOrNull()?.toInt() == 1) {
                        send(body(PacketType.EVENT, u32(strapNow()) + byteArrayOf(1)))
                        send(record(PacketType.REALTIME_DATA, strapNow(), historyMinutes))
                    }
                }
                CommandNumber.SEND_HISTORICAL_DATA -> {
                    cursor = if (payload.size >= 4) u32(payload, 0).toInt() else 0
                    sending = true
                    historyStart = strapNow() - historyMinutes * 60L
                    respond(seq, cmd, u32((historyMinutes - cursor) * 60L) + pageRing())
                    sendChunk()
                }
                CommandNumber.HISTORICAL_DATA_RESULT -> {
                    respond(seq, cmd)
                    if (sending) sendChunk()
                }
                CommandNumber.ABORT_HISTORICAL_TRANSMITS -> { sending = false; respond(seq, cmd) }
                CommandNumber.RUN_HAPTICS -> { buzzes.add(payload.map { it.toInt() }); respond(seq, cmd) }
                CommandNumber.SET_ALARM_TIME -> { alarmEpoch = u32(payload, 1); respond(seq, cmd) }
                else -> respond(seq, cmd)
            }
        }

        /** The next [recordsPerChunk] minutes of history (a record a second), or the end of it. */
        private fun sendChunk() {
            if (cursor == 0) chargedAgoSec?.let { send(body(PacketType.EVENT, u32(strapNow() - it) + byteArrayOf(4))) }
            if (cursor >= historyMinutes) {
                sending = false
                send(body(PacketType.METADATA, byteArrayOf(MetadataType.HISTORY_COMPLETE.rawValue.toByte()) + u32(cursor.toLong())))
                return
            }
            val end = minOf(cursor + recordsPerChunk, historyMinutes)
            send(body(PacketType.METADATA, byteArrayOf(MetadataType.HISTORY_START.rawValue.toByte()) + u32(cursor.toLong())))
            for (i in cursor until end) for (s in 0 until 60) send(record(PacketType.HISTORICAL_DATA, historyStart + i * 60L + s, i, s))
            cursor = end
            send(body(PacketType.METADATA, byteArrayOf(MetadataType.HISTORY_END.rawValue.toByte()) + u32(cursor.toLong())))
        }

        /**
         * Second [s] of minute [i]: heart rate [bpm] if given, else [restingHr] (or [activeHr] in the active
         * minutes) plus a slow wave, one R-R interval to match that alternates by 15 ms; the first second of each
         * minute also carries SpO2 red and IR, skin temperature (raw on a WHOOP 4, hundredths of a degree on a WHOOP 5) and respiration (raw) and gravity in
         * mg, whose x swings by 300 mg from minute to minute while active.
         */
        private fun record(type: PacketType, ts: Long, i: Int, s: Int = 0, bpm: Int? = null): ByteArray {
            val active = activeHr != null && i >= historyMinutes - activeMinutes
            val hr = bpm ?: ((if (active) activeHr!! else restingHr) + (i % 12).let { if (it < 6) it else 12 - it })
            val rr = 60_000 / hr + if (s % 2 == 0) 15 else -15
            val gx = if (active && i % 2 == 1) 300 else 0
            val sensors = if (s > 0) ByteArray(0) else u16(960 + i % 7) + u16(1000) + u16(if (family == DeviceFamily.WHOOP4) 880 + i % 5 else 3440 + i % 5) + u16(400 + 40 * (i % 4)) + u16(gx) + u16(0) + u16(1000)
            return body(type, u32(ts) + byteArrayOf(hr.toByte(), 1) + u16(rr) + byteArrayOf(1) + sensors)
        }

        private fun respond(seq: Int, cmd: CommandNumber, payload: ByteArray = ByteArray(0), result: Int = 0) {
            val type = if (family == DeviceFamily.WHOOP4) PacketType.COMMAND_RESPONSE else PacketType.PUFFIN_COMMAND_RESPONSE
            send(body(type, byteArrayOf(seq.toByte(), cmd.rawValue.toByte(), result.toByte(), 0) + payload))
        }

        private fun body(type: PacketType, rest: ByteArray) = Framing.frame(family, byteArrayOf(type.rawValue.toByte()) + rest)

        /** Notifies [frame] in 20-byte fragments, in order, from the main looper. */
        private fun send(frame: ByteArray) {
            for (at in frame.indices step 20) {
                val part = frame.copyOfRange(at, minOf(at + 20, frame.size))
                main.post { if (up) app.onCharacteristicChanged(gatt, notify, part) }
            }
        }

        /** The reply's page ring (a page a chunk): 5 spare bytes, written page, sent page, 4 spare, ring size. */
        private fun pageRing(): ByteArray {
            val pages = { n: Int -> u32(((n + recordsPerChunk - 1) / recordsPerChunk).toLong()) }
            return ByteArray(5) + pages(historyMinutes) + pages(cursor) + ByteArray(4) + u32(4096)
        }

        fun drop(status: Int) {
            up = false
            app.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED)
        }

        private fun strapNow() = nowSec() + clockOffset

        private var ecgOn = false

        /** ECG record [n] (type 0x2b, revision 17): [ECG_SAMPLES] samples at 100 Hz with a beat every 60 / [restingHr] s. */
        private fun ecgRecord(n: Int) {
            if (!ecgOn || !up) return
            val samples = (0 until ECG_SAMPLES).flatMap { i ->
                val t = (n * ECG_SAMPLES + i) % (6000 / restingHr)
                u16(if (t < 3) 900 else 0).toList()
            }
            val inner = byteArrayOf(0x2b, 0x11, 0) + u32(n.toLong()) + u32(strapNow()) + u16(0) +
                byteArrayOf(1, 1, 0, 0, minOf(100, n * 4).toByte(), 0, restingHr.toByte(), restingHr.toByte()) +
                u16(0xffff) + byteArrayOf(0) + u16(ECG_SAMPLES) + samples.toByteArray()
            send(Framing.frame(family, inner))
            main.postDelayed({ ecgRecord(n + 1) }, ECG_RECORD_MS)
        }
    }

    private fun nowSec() = System.currentTimeMillis() / 1000L
    private companion object { const val ECG_SAMPLES = 25; const val ECG_RECORD_MS = 250L }
    private fun u16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
    private fun u32(v: Long) = ByteArray(4) { (v shr (8 * it)).toByte() }
    private fun u32(b: ByteArray, at: Int): Long =
        (0 until 4).fold(0L) { acc, i -> acc or ((b.getOrElse(at + i) { 0 }.toLong() and 0xFF) shl (8 * i)) }
}

/** One advertisement of [device] (flags, 128-bit [uuid], complete [name]) put in range of the app's scans. */
internal fun advertiseDevice(adapter: BluetoothAdapter, device: BluetoothDevice, uuid: java.util.UUID, name: String, rssi: Int) {
    val uuidLe = java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
    val nameBytes = name.toByteArray()
    val adv = byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuidLe + byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
    val result = ScanResult(device, ScanRecord.parseFromBytes(adv), rssi, System.nanoTime())
    val scanner = shadowOf(adapter.bluetoothLeScanner)
    scanner.addScanResult(result)
    // Scans already running hear it too, as they would a fresh advertisement.
    scanner.activeScans.filter { p -> p.scanFilters().isNullOrEmpty() || p.scanFilters().any { it.matches(result) } }
        .forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
}
