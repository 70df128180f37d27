/*
 * Stand-in for an Oura ring, a device that can't be had here. It lives behind Robolectric's
 * Bluetooth shadows: it advertises the ring service to the shadow LE scanner, takes the GATT
 * connection the app opens, and answers what the app writes in the ring's outer framing
 * ([op, len, body], see com.ixledor.oura.OuraFraming), as notifications in 20-byte fragments.
 * It keeps a per-install [key] (none until the app installs one), hands out a fresh random nonce
 * and accepts only a proof made with that key. Its clock counts seconds since it booted
 * [uptimeSeconds] ago. Its history is worked out from its settings: for each of the last
 * [historyMinutes] minutes one record of three green-channel beats around [restingHr], and every
 * ten minutes a skin temperature near [skinTempC], SpO2 samples near [spo2Pct] and a run of twenty
 * 30-second sleep stages, sent [recordsPerPage] records a page (a page takes the rest of its last
 * second's records too). After the live heart rate is
 * enabled it pushes [livePushes] beats a second apart.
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
import com.ixledor.ble.OuraLiveSource
import com.ixledor.oura.OuraAuth
import com.ixledor.oura.OuraDecoders
import com.ixledor.oura.OuraDriver
import com.ixledor.oura.OuraFraming
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt

class OuraRingStandIn(
    val address: String,
    val name: String = "Oura Ring 3",
    var key: IntArray? = null,
    val historyMinutes: Int = 60,
    val restingHr: Int = 55,
    val skinTempC: Double = 35.8,
    val spo2Pct: Int = 97,
    val batteryPct: Int = 64,
    val recordsPerPage: Int = 12,
    val livePushes: Int = 3,
    val uptimeSeconds: Long = 86_400L,
) {
    private val main = Handler(Looper.getMainLooper())
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val bootEpoch = System.currentTimeMillis() / 1000L - uptimeSeconds
    /** Ring time at which the history ends: when the ring was put in place. */
    private val historyEnd = uptimeSeconds
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    /** Authentications the ring accepted and refused, for a reader to check. */
    var accepted = 0
        private set
    var refused = 0
        private set

    fun install(): OuraRingStandIn {
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        return this
    }

    /** Puts one advertisement of the ring in range of the app's scans. */
    fun advertise(rssi: Int = -55) {
        advertiseDevice(adapter, device, OuraLiveSource.SERVICE_UUID, name, rssi)
    }

    private fun ticks() = System.currentTimeMillis() / 1000L - bootEpoch

    private fun accept(gatt: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val service = BluetoothGattService(OuraLiveSource.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val write = BluetoothGattCharacteristic(
            OuraLiveSource.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        val notify = BluetoothGattCharacteristic(
            OuraLiveSource.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ,
        )
        notify.addDescriptor(
            BluetoothGattDescriptor(OuraLiveSource.CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE),
        )
        service.addCharacteristic(write)
        service.addCharacteristic(notify)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        val app = shadow.gattCallback
        val link = Link(gatt, app, notify)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION")
                val written = ch.value.map { it.toInt() and 0xff }.toIntArray()
                main.post { link.received(written) }
            }
        })
        main.post { app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    /** One connection: the ring's side of the write and notify characteristics. */
    private inner class Link(val gatt: BluetoothGatt, val app: BluetoothGattCallback, val notify: BluetoothGattCharacteristic) {
        private var nonce: IntArray? = null
        private var authed = false
        private var up = true

        fun received(bytes: IntArray) {
            if (!up) return
            for (f in OuraFraming.parseOuterFrames(bytes)) when (f.op) {
                OuraFraming.secureSessionOp -> secure(f.body)
                OuraDriver.BATTERY -> if (authed) send(intArrayOf(OuraFraming.batteryResponseOp, 1, batteryPct))
                OuraDriver.SYNC_TIME -> if (authed) send(intArrayOf(OuraFraming.syncTimeResponseOp, 5) + u32(ticks()) + 0)
                OuraDriver.GET_EVENTS -> if (authed) page(u32(f.body, 0))
            }
        }

        private fun secure(body: IntArray) {
            if (body.isEmpty()) return
            val data = body.copyOfRange(1, body.size)
            when (body[0]) {
                OuraAuth.INSTALL_KEY -> if (data.size == OuraAuth.KEY_LEN) key = data
                OuraAuth.GET_NONCE -> {
                    val n = IntArray(OuraAuth.NONCE_LEN).also { val r = SecureRandom(); for (i in it.indices) it[i] = r.nextInt(256) }
                    nonce = n
                    send(intArrayOf(OuraFraming.secureSessionOp, 1 + n.size, OuraAuth.NONCE) + n)
                }
                OuraAuth.AUTHENTICATE -> {
                    val ok = provesKey(data)
                    if (ok) accepted++ else refused++
                    authed = ok
                    send(intArrayOf(OuraFraming.secureSessionOp, 2, OuraAuth.AUTH_STATUS, if (ok) 0 else 1))
                }
                OuraDriver.FEATURE_ENABLE -> if (authed) {
                    send(intArrayOf(OuraFraming.secureSessionOp, 1, OuraDriver.ENABLE_ACK))
                    for (i in 1..livePushes) main.postDelayed({
                        if (up) {
                            val bpm = restingHr + i
                            send(intArrayOf(OuraFraming.secureSessionOp, 8, OuraDriver.LIVE_HR) + u32(ticks()) + bpm + u16(60_000 / bpm))
                        }
                    }, 1_000L * i)
                }
            }
        }

        /** The ring decrypts the proof with its own key and compares it with the nonce it sent. */
        private fun provesKey(proof: IntArray): Boolean {
            val k = key ?: return false
            val n = nonce ?: return false
            if (proof.size != OuraAuth.NONCE_LEN) return false
            val c = Cipher.getInstance("AES/ECB/NoPadding")
            c.init(Cipher.DECRYPT_MODE, SecretKeySpec(ByteArray(16) { k[it].toByte() }, "AES"))
            val plain = c.doFinal(ByteArray(16) { proof[it].toByte() }).map { it.toInt() and 0xff }
            return plain == n.toList()
        }

        /**
         * One page of the records at or after [cursor], then the GetEvents summary. A page ends with the
         * last record of its last second, since the next page starts after that second.
         */
        private fun page(cursor: Long) {
            val all = history().filter { it.first >= cursor }
            val last = all.getOrNull(recordsPerPage - 1)?.first
            val sent = all.filterIndexed { k, r -> k < recordsPerPage || r.first == last }
            val left = all.drop(sent.size).sumOf { it.second.size }
            send(sent.flatMap { it.second.toList() }.toIntArray() +
                intArrayOf(OuraFraming.getEventsResponseOp, 6, sent.size, 0) + u32(left.toLong()))
        }

        private fun history(): List<Pair<Long, IntArray>> {
            val now = historyEnd
            val out = ArrayList<Pair<Long, IntArray>>()
            for (i in 0 until historyMinutes) {
                val t = now - (historyMinutes - i) * 60L
                val hr = restingHr + i % 4
                val beats = listOf(hr - 1, hr, hr + 1).flatMap { u16(60_000 / it).toList() }
                out += t to record(OuraDecoders.IBI, t, intArrayOf(0x01) + beats)
                if (i % 10 == 0) {
                    out += t to record(OuraDecoders.TEMP, t, u16(Math.round(skinTempC * 100).toInt() + i % 3))
                    out += t to record(OuraDecoders.SPO2, t, intArrayOf(0, spo2Pct - 1, spo2Pct, spo2Pct))
                    out += t to record(OuraDecoders.SLEEP_PHASE, t, IntArray(20) { ((i / 10) + it / 5) % 4 })
                }
            }
            return out
        }

        private fun record(type: Int, t: Long, payload: IntArray) = intArrayOf(type, 4 + payload.size) + u32(t) + payload

        private fun send(frame: IntArray) {
            val bytes = frame.map { it.toByte() }.toByteArray()
            for (start in bytes.indices step 20) {
                val part = bytes.copyOfRange(start, minOf(bytes.size, start + 20))
                main.post { if (up) app.onCharacteristicChanged(gatt, notify, part) }
            }
        }
    }

    private fun u16(v: Int) = intArrayOf(v and 0xff, (v shr 8) and 0xff)
    private fun u32(v: Long) = IntArray(4) { ((v shr (8 * it)) and 0xff).toInt() }
    private fun u32(b: IntArray, at: Int): Long = (0 until 4).fold(0L) { acc, k -> acc or ((b[at + k] and 0xff).toLong() shl (8 * k)) }
}
