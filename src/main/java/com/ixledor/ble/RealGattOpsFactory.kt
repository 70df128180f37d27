/*
 * Builds a RealGattOps around a given BluetoothGatt, usable as a function value.
 */
package com.ixledor.ble

import android.bluetooth.BluetoothGatt

internal object RealGattOpsFactory : (BluetoothGatt) -> RealGattOps {
    override fun invoke(gatt: BluetoothGatt): RealGattOps = RealGattOps(gatt)
}
