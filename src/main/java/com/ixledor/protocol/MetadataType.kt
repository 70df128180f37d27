/*
 * Names the three metadata event codes and finds one by its raw value.
 */
package com.ixledor.protocol

/**
 * Metadata event types.
 */
enum class MetadataType(val rawValue: Int) {
    HISTORY_START(0x01),
    HISTORY_END(0x02),
    HISTORY_COMPLETE(0x03);

    companion object {
        private val byRaw = entries.associateBy { it.rawValue }
        /**
         * Returns null for any code not listed.
         */
        fun fromRaw(raw: Int): MetadataType? = byRaw[raw]
    }
}
