/*
 * Gives each strap command its command byte; fromRaw turns a received byte back into its entry and
 * returns null for any byte no entry lists, such as 11.
 */
package com.ixledor.protocol

/** Strap command numbers, the command byte of a command frame. */
enum class CommandNumber(val rawValue: Int) {
    HELLO(1),
    BOND(2),
    SET_CLOCK(3),
    GET_BATTERY_LEVEL(4),
    TOGGLE_REALTIME_HR(5),
    SEND_HISTORICAL_DATA(6),
    HISTORICAL_DATA_RESULT(7),
    ABORT_HISTORICAL_TRANSMITS(8),
    SET_ALARM_TIME(9),
    RUN_HAPTICS(10),
    REBOOT_STRAP(29),
    POWER_CYCLE_STRAP(32);

    companion object {
        private val byRaw = entries.associateBy { it.rawValue }
        fun fromRaw(raw: Int): CommandNumber? = byRaw[raw]
    }
}
