package com.ixledor.ble

/**
 * Turns one byte into two lowercase hex digits, so 10 gives 0a.
 */
internal object BodyLocationHexA : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
