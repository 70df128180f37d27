/*
 * A shared callback that does nothing, for any slot that needs a () -> Unit.
 */
package com.ixledor.ble

internal object WhoopBleClientNoOp : () -> Unit {
    override fun invoke() = Unit
}
