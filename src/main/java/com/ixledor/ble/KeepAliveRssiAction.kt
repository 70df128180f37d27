/*
 * Requests a remote RSSI read through GattOps and returns that call's success flag.
 */
package com.ixledor.ble

internal class KeepAliveRssiAction(private val ops: GattOps) : () -> Boolean {
    override fun invoke(): Boolean = ops.readRemoteRssiCompat()
}
