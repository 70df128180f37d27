/*
 * Turns a byte into two lowercase hex digits, so 1 becomes 01.
 */
package com.ixledor.ble

internal object ExtendedBatteryHexB : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
