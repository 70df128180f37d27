/*
 * Adapts BluetoothGatt to GattOps, mostly by direct delegation. Only the two writes branch on SDK
 * level. API 33 added overloads that take the value as an argument and return a status code;
 * comparing that code with SUCCESS gives the same Boolean the older forms return, which says
 * whether the write was started.
 */
package com.ixledor.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothStatusCodes
import android.os.Build

/** [GattOps] on a live [BluetoothGatt]: API 33+ value overloads, the stored-value forms before. */
@SuppressLint("MissingPermission")
internal class RealGattOps(private val gatt: BluetoothGatt) : GattOps {
    override fun discoverServicesCompat(): Boolean = gatt.discoverServices()

    override fun setCharacteristicNotificationCompat(ch: BluetoothGattCharacteristic, enable: Boolean): Boolean =
        gatt.setCharacteristicNotification(ch, enable)

    override fun writeDescriptorCompat(descriptor: BluetoothGattDescriptor, value: ByteArray): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS
        } else {
            // Before API 33, the value has to be stored on the descriptor object, because
            // writeDescriptor sends whatever that object holds.
            @Suppress("DEPRECATION")
            run { descriptor.value = value; gatt.writeDescriptor(descriptor) }
        }

    override fun writeCharacteristicCompat(ch: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(ch, value, writeType) == BluetoothStatusCodes.SUCCESS
        } else {
            // writeType and value are set on the characteristic first, because the older
            // writeCharacteristic takes both from it.
            @Suppress("DEPRECATION")
            run { ch.writeType = writeType; ch.value = value; gatt.writeCharacteristic(ch) }
        }

    override fun readCharacteristicCompat(ch: BluetoothGattCharacteristic): Boolean = gatt.readCharacteristic(ch)

    override fun requestConnectionPriorityCompat(priority: Int): Boolean = gatt.requestConnectionPriority(priority)

    override fun setPreferredPhyCompat(txPhy: Int, rxPhy: Int, phyOptions: Int) = gatt.setPreferredPhy(txPhy, rxPhy, phyOptions)

    override fun readRemoteRssiCompat(): Boolean = gatt.readRemoteRssi()

    override fun requestMtuCompat(mtu: Int): Boolean = gatt.requestMtu(mtu)
}
