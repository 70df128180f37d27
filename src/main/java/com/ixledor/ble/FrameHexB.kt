/*
 * Formats one byte as two lowercase hex digits, so 171.toByte() gives ab.
 */
package com.ixledor.ble

internal object FrameHexB : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
