package com.ixledor.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build

/**
 * Subscribes (or de-subscribes) a BLE notification characteristic by writing its CCCD descriptor.
 * It enables/disables the local notification subscription first, then writes the matching CCCD
 * value (API 33+ overload vs the deprecated setValue form for older Android).
 */
internal class WriteCccdAction(
    private val gatt: BluetoothGatt,
    private val notify: BluetoothGattCharacteristic,
    private val enabled: Boolean,
    private val cccd: BluetoothGattDescriptor,
    private val source: OuraLiveSource,
) : () -> Unit {

    /**
     * The caller supplies the CCCD descriptor. No lookup or null check happens here.
     */
    override fun invoke() {
        // The return value is ignored. The local subscription state is changed before the remote
        // write, whether enabling or disabling.
        gatt.setCharacteristicNotification(notify, enabled)
        val value = if (enabled) {
            source.notifyCccdValue()
        } else {
            BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        }
        // The request's return value is discarded. Only the later onDescriptorWrite callback
        // reports whether the write succeeded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(cccd, value)
        } else {
            @Suppress("DEPRECATION")
            run {
                cccd.value = value
                gatt.writeDescriptor(cccd)
            }
        }
    }
}
