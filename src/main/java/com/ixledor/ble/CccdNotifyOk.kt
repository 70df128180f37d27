/*
 * When invoked, enables local notifications for one characteristic through GattOps and returns
 * that call's success flag.
 */
package com.ixledor.ble

import android.bluetooth.BluetoothGattCharacteristic

internal class CccdNotifyOk(
    private val ops: GattOps,
    private val characteristic: BluetoothGattCharacteristic,
) : () -> Boolean {
    override fun invoke(): Boolean = ops.setCharacteristicNotificationCompat(characteristic, true)
}
