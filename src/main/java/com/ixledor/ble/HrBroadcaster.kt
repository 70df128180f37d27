/*
 * Runs a heart-rate peripheral with a start/stop lifecycle. start opens the GATT server, adds the
 * service, begins advertising, and finally launches a main-thread collector that passes each new
 * heart rate to send. The server callback keeps the set of subscribed readers in step with
 * descriptor writes and disconnections. stop tears all of this down and resets the public flows.
 */
package com.ixledor.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.ParcelUuid
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/**
 * The phone as a standard Bluetooth heart-rate sensor: while on, a GATT server offers the Heart
 * Rate service, the phone advertises it, and every reader that subscribes is sent each live heart
 * rate of [live].
 */
@SuppressLint("MissingPermission")
class HrBroadcaster(private val ctx: Context, private val live: StateFlow<LiveState>) {
    /**
     * Looked up from the context on every access, not held.
     */
    private val manager get() = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    private val scope = CoroutineScope(Dispatchers.Main)
    private var server: BluetoothGattServer? = null
    private var feed: Job? = null
    /**
     * GATT server callbacks change this while send iterates it; a copy-on-write set gives each
     * forEach a snapshot. Because it is a set, a reader that subscribes twice counts once.
     */
    private val readers = CopyOnWriteArraySet<BluetoothDevice>()
    /**
     * Built once and added to a fresh service on every start; readers subscribe by writing its
     * descriptor.
     */
    private val measurement = BluetoothGattCharacteristic(
        BleSensorSource.HEART_RATE_MEASUREMENT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ,
    ).apply { addDescriptor(BluetoothGattDescriptor(OuraLiveSource.CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)) }

    val on = MutableStateFlow(false)
    val advertising = MutableStateFlow(false)
    val subscribers = MutableStateFlow(0)
    /** Why broadcasting failed, shown to the user; null while all is well. */
    val status = MutableStateFlow<String?>(null)

    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) { advertising.value = true }
        // Only reports the failure: on stays true and the GATT server stays open until stop.
        override fun onStartFailure(errorCode: Int) { status.value = "Couldn't start advertising (error $errorCode)" }
    }

    private val callback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) reader(device, false)
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor, preparedWrite: Boolean,
            responseNeeded: Boolean, offset: Int, value: ByteArray,
        ) {
            // Any descriptor write counts. Only the exact enable-notification value subscribes the
            // device; any other value, such as disable or the indication value, drops it.
            reader(device, value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            // Echoes the written value and offset back with GATT_SUCCESS, whatever descriptor was
            // written.
            if (responseNeeded) server?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
        }
    }

    private fun reader(device: BluetoothDevice, subscribed: Boolean) {
        if (subscribed) readers += device else readers -= device
        subscribers.value = readers.size
    }

    fun start() {
        if (on.value) return
        // Set before the checks, so a second start returns at once; it goes back to false if
        // Bluetooth can't serve.
        on.value = true
        status.value = null
        val advertiser = manager.adapter?.bluetoothLeAdvertiser
        val s = manager.openGattServer(ctx, callback)
        // Both an advertiser and a server are needed. A server opened without an advertiser is
        // closed, so nothing is left registered.
        if (advertiser == null || s == null) {
            s?.close()
            on.value = false
            status.value = "Bluetooth isn't available for broadcasting"
            return
        }
        server = s
        s.addService(BluetoothGattService(BleSensorSource.HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(measurement) })
        advertiser.startAdvertising(
            AdvertiseSettings.Builder().setConnectable(true).build(),
            AdvertiseData.Builder().addServiceUuid(ParcelUuid(BleSensorSource.HEART_RATE_SERVICE)).build(),
            advertiseCallback,
        )
        // Launched last, once server is set, so send finds it. Null rates are skipped, and a rate
        // equal to the previous one is not sent again.
        feed = scope.launch { live.mapNotNull { it.heartRate }.distinctUntilChanged().collect(::send) }
    }

    /**
     * Runs whatever the current state, so a failed or half-started broadcast is torn down too.
     * stopAdvertising is given the same callback object that started advertising.
     */
    fun stop() {
        on.value = false
        feed?.cancel()
        manager.adapter?.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        server?.close()
        server = null
        readers.clear()
        subscribers.value = 0
        advertising.value = false
    }

    /** Sends [bpm] to every subscribed reader as a Heart Rate Measurement (8-bit rate). */
    private fun send(bpm: Int) {
        val s = server ?: return
        // Flags byte 0 selects the 8-bit rate format with no optional fields. Rates out of range
        // are clamped: 300 becomes 255 and -5 becomes 0.
        val value = byteArrayOf(0, bpm.coerceIn(0, 255).toByte())
        // With confirm false these are notifications, which readers don't acknowledge.
        readers.forEach { s.notifyCharacteristicChanged(it, measurement, false, value) }
    }
}
