/*
 * Writes the stored client-hello frame to the given characteristic and returns the Boolean that
 * the GattOps write reports.
 */
package com.ixledor.ble

import android.bluetooth.BluetoothGattCharacteristic

/** Writes the client-hello frame. */
internal class WriteClientHelloOk(
    private val ops: GattOps,
    private val ch: BluetoothGattCharacteristic,
    private val hello: ByteArray,
) : Function0<Boolean> {
    /**
     * WRITE_TYPE_DEFAULT asks the peripheral for a write with response.
     */
    override fun invoke(): Boolean =
        ops.writeCharacteristicCompat(ch, hello, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
}
