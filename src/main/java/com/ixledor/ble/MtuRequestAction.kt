package com.ixledor.ble

/**
 * With the 3-byte ATT header, 247 leaves 244 payload bytes per write.
 */
internal class MtuRequestAction(private val ops: GattOps) : () -> Boolean {
    // Requested ATT MTU in bytes.
    override fun invoke(): Boolean = ops.requestMtuCompat(247)
}
