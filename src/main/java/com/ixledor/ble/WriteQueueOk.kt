/*
 * When invoked, writes the pending item's frame to the characteristic through GattOps using the
 * given write type, and returns whether that call succeeded.
 */
package com.ixledor.ble

import android.bluetooth.BluetoothGattCharacteristic

internal class WriteQueueOk(
    private val ops: GattOps,
    private val characteristic: BluetoothGattCharacteristic,
    private val item: WhoopBleClient.PendingWrite,
    private val writeType: Int,
) : () -> Boolean {
    override fun invoke(): Boolean =
        ops.writeCharacteristicCompat(characteristic, item.frame, writeType)
}
