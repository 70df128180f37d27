/*
 * When invoked, writes the given enable value to one descriptor through GattOps and returns
 * whether that write call succeeded.
 */
package com.ixledor.ble

import android.bluetooth.BluetoothGattDescriptor

internal class CccdWriteOk(
    private val ops: GattOps,
    private val descriptor: BluetoothGattDescriptor,
    private val enableValue: ByteArray,
) : () -> Boolean {
    override fun invoke(): Boolean =
        ops.writeDescriptorCompat(descriptor, enableValue)
}
