/*
 * Renders one byte as two lowercase hex digits, so -1 becomes ff.
 */
package com.ixledor.ble

internal object BatteryPackRawHex : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
