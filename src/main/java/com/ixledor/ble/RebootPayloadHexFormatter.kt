/*
 * Formats one byte as two lowercase hex digits.
 */
package com.ixledor.ble

internal object RebootPayloadHexFormatter : Function1<Byte, CharSequence> {
    /**
     * Masking with 0xff turns a negative byte such as -1 into 255, printed as ff.
     */
    override fun invoke(byte: Byte): CharSequence = "%02x".format(byte.toInt() and 0xff)
}
