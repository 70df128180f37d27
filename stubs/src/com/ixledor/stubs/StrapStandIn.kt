/*
 * Stand-in for a WHOOP 4 or WHOOP 5 strap, a device that can't be had here. It lives behind
 * Robolectric's Bluetooth shadows: it advertises its service to the shadow LE scanner, takes the
 * GATT connection the app opens, and answers each command the app writes with frames in the
 * framing of com.ixledor.protocol (WHOOP 4 CRC-8 or WHOOP 5 CRC-16 headers, CRC-32 bodies), sent
 * as notifications in 20-byte fragments. Its history is worked out from its settings: one record a
 * minute over the last [historyMinutes] minutes, heart rate wandering above [restingHr], sent in
 * chunks of [recordsPerChunk]. With [stallAfterBond] it drops the link on a timeout right after
 * every bond, as a strap stuck in a post-bond loop does.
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
import com.ixledor.protocol.intOrNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt

class StrapStandIn(
    val model: WhoopModel,
    val address: String,
    val name: String = if (model == WhoopModel.WHOOP4) "WHOOP 4C1234567" else "WHOOP 5A7654321",
    val historyMinutes: Int = 30,
    val restingHr: Int = 58,
    val recordsPerChunk: Int = 8,
    val batteryTenths: Int = 873,
    var stallAfterBond: Boolean = false,
    var refuseBond: Boolean = false,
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
        private var clockOffset = 0L
        private var cursor = 0
        private var sending = false
        private var up = true

        fun event(code: Int) = send(body(PacketType.EVENT, u32(strapNow()) + byteArrayOf(code.toByte())))

        fun received(bytes: ByteArray) {
            if (!up) return
            reassembler.feed(bytes).map { FrameParser.parse(it, family) }.filter { it.ok }.forEach { f ->
                val seq = f.parsed.intOrNull("seq") ?: 0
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
                    respond(seq, cmd, u16(batteryTenths) + u16(3300 + batteryTenths) + byteArrayOf(0))
                CommandNumber.TOGGLE_REALTIME_HR -> {
                    respond(seq, cmd)
                    if (payload.firstOrNull()?.toInt() == 1) {
                        send(body(PacketType.EVENT, u32(strapNow()) + byteArrayOf(1)))
                        send(record(PacketType.REALTIME_DATA, strapNow(), historyMinutes))
                    }
                }
                CommandNumber.SEND_HISTORICAL_DATA -> {
                    cursor = 0
                    sending = true
                    respond(seq, cmd, u32(historyMinutes.toLong()))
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

        /** The next [recordsPerChunk] minutes of history, or the end of it. */
        private fun sendChunk() {
            if (cursor >= historyMinutes) {
                sending = false
                send(body(PacketType.METADATA, byteArrayOf(MetadataType.HISTORY_COMPLETE.rawValue.toByte()) + u32(cursor.toLong())))
                return
            }
            val end = minOf(cursor + recordsPerChunk, historyMinutes)
            send(body(PacketType.METADATA, byteArrayOf(MetadataType.HISTORY_START.rawValue.toByte()) + u32(cursor.toLong())))
            val start = strapNow() - historyMinutes * 60L
            for (i in cursor until end) send(record(PacketType.HISTORICAL_DATA, start + i * 60L, i))
            cursor = end
            send(body(PacketType.METADATA, byteArrayOf(MetadataType.HISTORY_END.rawValue.toByte()) + u32(cursor.toLong())))
        }

        /** Minute [i]'s heart rate: [restingHr] plus a slow wave, and one R-R interval to match. */
        private fun record(type: PacketType, ts: Long, i: Int): ByteArray {
            val hr = restingHr + (i % 12).let { if (it < 6) it else 12 - it }
            return body(type, u32(ts) + byteArrayOf(hr.toByte(), 1) + u16(60_000 / hr) + byteArrayOf(1))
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

        fun drop(status: Int) {
            up = false
            app.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED)
        }

        private fun strapNow() = nowSec() + clockOffset
    }

    private fun nowSec() = System.currentTimeMillis() / 1000L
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
