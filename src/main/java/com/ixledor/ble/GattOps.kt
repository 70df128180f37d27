package com.ixledor.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/** Seam over the GATT operations used by the BLE connection logic, one method per [BluetoothGatt] call. */
internal interface GattOps {
    /** [BluetoothGatt.discoverServices]. Async, `onServicesDiscovered` fires later. */
    fun discoverServicesCompat(): Boolean

    /** [BluetoothGatt.setCharacteristicNotification]. */
    fun setCharacteristicNotificationCompat(ch: BluetoothGattCharacteristic, enable: Boolean): Boolean

    /** [BluetoothGatt.writeDescriptor]. */
    fun writeDescriptorCompat(descriptor: BluetoothGattDescriptor, value: ByteArray): Boolean

    /** [BluetoothGatt.writeCharacteristic]. */
    fun writeCharacteristicCompat(ch: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Boolean

    /** [BluetoothGatt.readCharacteristic]. */
    fun readCharacteristicCompat(ch: BluetoothGattCharacteristic): Boolean

    /** [BluetoothGatt.requestConnectionPriority]. */
    fun requestConnectionPriorityCompat(priority: Int): Boolean

    /** [BluetoothGatt.setPreferredPhy]. */
    fun setPreferredPhyCompat(txPhy: Int, rxPhy: Int, phyOptions: Int)

    /** [BluetoothGatt.readRemoteRssi]. */
    fun readRemoteRssiCompat(): Boolean

    /** [BluetoothGatt.requestMtu]. */
    fun requestMtuCompat(mtu: Int): Boolean
}
