/*
 * Turns one byte into two lowercase hex digits, so 0 becomes 00.
 */
package com.ixledor.ble

internal object FrameHexC : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
