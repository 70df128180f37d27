package com.ixledor.ble

/** Formats one byte as a two-digit lowercase hex string. */
internal object HexByteFormatter : (Int) -> CharSequence {
    /**
     * Expects a value from 0 to 255, e.g. 10 gives "0a". A negative Int would print as eight hex
     * digits.
     */
    override fun invoke(value: Int): CharSequence =
        "%02x".format(value)
}
