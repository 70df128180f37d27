/*
 * Writes the stored bond frame to the given characteristic and returns the Boolean that the
 * GattOps write reports.
 */
package com.ixledor.ble

import android.bluetooth.BluetoothGattCharacteristic

/** Writes the bond frame. */
internal class WriteBondFrameOk(
    private val ops: GattOps,
    private val ch: BluetoothGattCharacteristic,
    private val bondFrame: ByteArray,
) : Function0<Boolean> {
    /**
     * WRITE_TYPE_DEFAULT asks the peripheral for a write with response.
     */
    override fun invoke(): Boolean =
        ops.writeCharacteristicCompat(ch, bondFrame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
}
