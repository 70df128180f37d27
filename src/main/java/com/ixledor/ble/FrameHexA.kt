/*
 * Renders a byte as two lowercase hex digits, so -128 becomes 80.
 */
package com.ixledor.ble

internal object FrameHexA : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
