package com.ixledor.ble

/**
 * Parser for heart-rate notifications from Huami watches.
 *
 * Takes the only byte of a one-byte notification, otherwise the trailing byte, as the heart rate.
 */
object HuamiHeartRate {

    /**
     * Parse one heart-rate notification.
     *
     * Returns a value in 1..254 on a clean read, null for empty or implausible inputs.
     */
    fun parse(data: ByteArray): Int? {
        if (data.isEmpty()) return null
        val candidate = if (data.size == 1) {
            // Masking keeps the byte unsigned, so 0xC8 reads as 200 and not -56.
            data[0].toInt() and 0xFF
        } else {
            // Multi-byte notifications: the heart rate is read from the trailing byte.
            data[data.size - 1].toInt() and 0xFF
        }
        // 0 and 255 are rejected. Example: bytes 0x10 0x48 give 72.
        if (candidate in 1..254) return candidate
        return null
    }
}
