/*
 * Formats one byte as two lowercase hex digits, so 255.toByte() gives ff.
 */
package com.ixledor.ble

internal object ExtendedBatteryHexA : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
