package com.ixledor.ble

/**
 * Formats a byte as two lowercase hex digits, so -16 becomes f0.
 */
internal object BodyLocationHexB : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence = "%02x".format(b)
}
