/*
 * Maps heart-rate measurement flag bits, or a stored string, to one of three sensor-contact
 * states.
 */
package com.ixledor.protocol

enum class StandardHrContact(val storageValue: String) {
    UNSUPPORTED("unsupported"),
    SUPPORTED_NOT_DETECTED("supported_not_detected"),
    SUPPORTED_DETECTED("supported_detected");

    companion object {
        /**
         * Bit 0x04 is checked first, so flags 0x02 alone gives UNSUPPORTED and 0x06 gives
         * SUPPORTED_DETECTED.
         */
        fun fromMeasurementFlags(flags: Int): StandardHrContact = when {
            flags and 0x04 == 0 -> UNSUPPORTED
            flags and 0x02 == 0 -> SUPPORTED_NOT_DETECTED
            else -> SUPPORTED_DETECTED
        }

        fun fromStorageValue(value: String): StandardHrContact? = entries.firstOrNull { it.storageValue == value }
    }
}
