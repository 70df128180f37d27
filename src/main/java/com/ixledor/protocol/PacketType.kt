/*
 * Names the BLE packet type codes and maps a raw type value back to its enum constant.
 */
package com.ixledor.protocol

/**
 * BLE packet type identifiers.
 */
enum class PacketType(val rawValue: Int) {
    COMMAND(0x23),
    COMMAND_RESPONSE(0x24),
    PUFFIN_COMMAND(0x25),
    PUFFIN_COMMAND_RESPONSE(0x26),
    REALTIME_DATA(0x28),
    REALTIME_RAW_DATA(0x2B),
    HISTORICAL_DATA(0x2F),
    EVENT(0x30),
    METADATA(0x31),
    CONSOLE_LOGS(0x32),
    REALTIME_IMU_DATA_STREAM(0x33),
    HISTORICAL_IMU_DATA_STREAM(0x34),
    RELATIVE_PUFFIN_EVENTS(0x35),
    PUFFIN_EVENTS_FROM_STRAP(0x36),
    RELATIVE_BATTERY_PACK_CONSOLE_LOGS(0x37),
    PUFFIN_METADATA(0x38);

    companion object {
        /**
         * Built once from all entries, so each lookup is a single map access.
         */
        private val byRaw = entries.associateBy { it.rawValue }
        /**
         * Returns null for unlisted codes, e.g. 0x29.
         */
        fun fromRaw(raw: Int): PacketType? = byRaw[raw]
    }
}
