/*
 * Formats one Int as lowercase hex, zero-padded to two digits, e.g. 10 becomes 0a.
 */
package com.ixledor.ble

internal object EcgCommandHexFormatter : Function1<Int, CharSequence> {
    override fun invoke(byte: Int): CharSequence = "%02x".format(byte)
}
