/*
 * Stand-in for a standard Bluetooth sensor, a device that can't be had here: a heart-rate strap
 * (Heart Rate service), a fitness machine (an FTMS indoor bike) or a Huami band, by [kind]. It
 * lives behind Robolectric's Bluetooth shadows: it advertises its kind's service to the shadow LE
 * scanner, takes the GATT connection the app opens, offers its measurement characteristic and a
 * battery level of [batteryPct], and once the app subscribes pushes [beats] measurements a second
 * apart, in its kind's format: heart rate from [heartRate] rising one a beat, with the RR interval
 * that rate gives (strap) or speed, cadence and power from [powerWatts] (bike).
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
import android.os.Handler
import android.os.Looper
import com.ixledor.ble.BleSensorSource
import com.ixledor.ble.FtmsSource
import com.ixledor.ble.HuamiHrSource
import com.ixledor.ble.OuraLiveSource
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt

class SensorStandIn(
    val kind: Kind,
    val address: String,
    val name: String = kind.defaultName,
    val heartRate: Int = 120,
    val powerWatts: Int = 180,
    val batteryPct: Int = 77,
    val beats: Int = 5,
) {
    /** Each kind: the service it advertises, and the service and characteristic it measures on. */
    enum class Kind(val advertised: UUID, val service: UUID, val measurement: UUID, val defaultName: String) {
        HR_STRAP(BleSensorSource.HEART_RATE_SERVICE, BleSensorSource.HEART_RATE_SERVICE, BleSensorSource.HEART_RATE_MEASUREMENT, "HRM Pro"),
        FTMS_BIKE(FtmsSource.FTMS_SERVICE, FtmsSource.FTMS_SERVICE, FtmsSource.INDOOR_BIKE_DATA, "Smart Bike"),
        HUAMI_BAND(HuamiHrSource.HUAMI_SERVICE, BleSensorSource.HEART_RATE_SERVICE, BleSensorSource.HEART_RATE_MEASUREMENT, "Mi Smart Band"),
    }

    private val main = Handler(Looper.getMainLooper())
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    fun install(): SensorStandIn {
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
        return this
    }

    /** Puts one advertisement of the sensor in range of the app's scans. */
    fun advertise(rssi: Int = -58) = advertiseDevice(adapter, device, kind.advertised, name, rssi)

    private fun accept(gatt: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val measure = BluetoothGattCharacteristic(kind.measurement, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        measure.addDescriptor(BluetoothGattDescriptor(OuraLiveSource.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        val service = BluetoothGattService(kind.service, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(measure) }
        val level = BluetoothGattCharacteristic(BleSensorSource.BATTERY_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
        @Suppress("DEPRECATION") level.setValue(byteArrayOf(batteryPct.toByte()))
        val battery = BluetoothGattService(BleSensorSource.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(level) }
        shadow.addDiscoverableService(service)
        shadow.addDiscoverableService(battery)
        shadow.allowCharacteristicNotification(measure)
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(g, status, newState)
            override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray, status: Int) =
                app.onCharacteristicRead(g, ch, value, status)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
                app.onDescriptorWrite(g, d, status)
                if (d.characteristic.uuid == kind.measurement) push(g, app, measure)
            }
        })
        main.post { app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    private fun push(g: BluetoothGatt, app: BluetoothGattCallback, ch: BluetoothGattCharacteristic) {
        for (i in 0 until beats) main.postDelayed({ app.onCharacteristicChanged(g, ch, measurement(heartRate + i)) }, 1_000L * (i + 1))
    }

    /** One measurement at [bpm] in the kind's format. */
    private fun measurement(bpm: Int): ByteArray = when (kind) {
        // Flags: 8-bit rate, contact detected and supported, RR present; RR in 1/1024 s.
        Kind.HR_STRAP -> byteArrayOf(0x16, bpm.toByte()) + u16(60 * 1024 / bpm)
        // Indoor bike flags: speed (bit 0 clear), cadence (2), power (6), heart rate (9).
        Kind.FTMS_BIKE -> u16(0x0244) + u16(powerWatts * 15) + u16(powerWatts) + u16(powerWatts) + byteArrayOf(bpm.toByte())
        // The band's rate is the trailing byte.
        Kind.HUAMI_BAND -> byteArrayOf(0, bpm.toByte())
    }

    private fun u16(v: Int) = byteArrayOf(v.toByte(), (v shr 8).toByte())
}
