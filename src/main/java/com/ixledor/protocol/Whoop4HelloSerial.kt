/*
 * Reads a fixed-length serial out of a payload at a fixed offset, building it one byte at a time.
 */
package com.ixledor.protocol

object Whoop4HelloSerial {
    const val SERIAL_OFFSET = 14
    const val SERIAL_LENGTH = 9

    // The serial must be ASCII alphanumeric, otherwise null is returned.
    fun decode(payload: ByteArray): String? {
        // Needs at least 23 bytes (indices 14 through 22); shorter payloads give null.
        if (payload.size < SERIAL_OFFSET + SERIAL_LENGTH) return null
        val serial = StringBuilder(SERIAL_LENGTH)
        for (i in SERIAL_OFFSET until SERIAL_OFFSET + SERIAL_LENGTH) {
            val b = payload[i].toInt() and 0xFF
            if (b !in '0'.code..'9'.code && b !in 'A'.code..'Z'.code && b !in 'a'.code..'z'.code) return null
            serial.append(b.toChar())
        }
        return serial.toString()
    }
}
