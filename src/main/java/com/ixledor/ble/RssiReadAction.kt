/*
 * Asks GattOps to read the remote RSSI and returns that call's success flag.
 */
package com.ixledor.ble

internal class RssiReadAction(private val ops: GattOps) : () -> Boolean {
    override fun invoke(): Boolean = ops.readRemoteRssiCompat()
}
